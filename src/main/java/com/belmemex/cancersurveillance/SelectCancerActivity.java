/*
 * Shows a list of cancer types read from a bundled XML resource and stores the one the user taps
 * as the first line of a per-person settings file. onCreate loads a banner ad and splits the
 * incoming intent extra into a person id and name. It then parses the XML through XMLfromString
 * and builds one map per cancer element for a SimpleAdapter. The click listener reads the code
 * back from the tapped row, rewrites the file named after PersonsId, and closes the activity.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SelectCancerActivity extends Activity {
	
	/**
	 * Banner ad whose visibility the listener below sets once loading succeeds or fails.
	 */
	private AdView mAdView;
    private SimpleAdapter mAdapter;
    private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    private ListView myList;
    private String PersonsId = "";
	private String PersonsName = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_cancer);
        
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int error) {
                    // GONE rather than INVISIBLE, so a failed ad takes no layout space.
                    mAdView.setVisibility(View.GONE);
            }
    });
        
        // Get the Intent that started this activity and extract the string message
		Intent intent = getIntent();
		// The extra is expected as "id|name". split takes a regex, so the pipe is escaped.
		String[] messagear = intent.getStringExtra(SelectedPersonAct.EXTRA_MESSAGE_PERSON).split("\\|"); //Intent extra
        // If the extra has no pipe, reading messagear[1] throws and is swallowed. PersonsName
        // stays empty and PersonsId holds the whole extra.
        try {
			PersonsId = messagear[0].toString();
			PersonsName = messagear[1].toString();
        } catch (Exception e) {
			
		}
        
       
        // Prepare my list 
        mylist = new ArrayList<HashMap<String, String>>();
        Document doc = XMLfromString();

        NodeList nodes = doc.getElementsByTagName("cancer");
        // iterate the nodes
        String idtemp;
        // Each cancer element is read by child position: first the code, then the display name,
        // then the name of a raw resource used as the row image.
        for(int i = 0; i < nodes.getLength(); i++) {
        	HashMap<String,String> map = new HashMap<String, String>();
        	
        	idtemp = nodes.item(i).getChildNodes().item(0).getTextContent();
	        // A non-blank code gets ". " appended, so "12" shows as "12. ". A blank code is kept
	        // as is.
	        if (!(idtemp == null) && !(idtemp.trim().equals(""))) {
	        	idtemp = idtemp + ". ";
	        }
        	
            map.put("id", idtemp);
            map.put("name", nodes.item(i).getChildNodes().item(1).getTextContent());
            // getIdentifier returns 0 when no raw resource has that name. The id is stored as a
            // string because SimpleAdapter binds string values and parses a numeric string as an
            // image resource id.
            map.put("imageid", Integer.toString(getResources().getIdentifier(nodes.item(i).getChildNodes().item(2).getTextContent(), "raw", getPackageName())));
            mylist.add(map);    
        }
        
        // Keys and view ids pair by position: id goes to the top text, name to the bottom text,
        // imageid to the image.
        String[] from = { "id","name","imageid" };
        // To display in text views
        int[] to = { R.id.toptextMainCat, R.id.bottomtextMainCat, R.id.imgMainCat };
     
        mAdapter = new SimpleAdapter(SelectCancerActivity.this, mylist, R.layout.rowmaincat, from, to);
        myList = (ListView) findViewById(android.R.id.list);
    	myList.setAdapter(mAdapter);
    	
        // Create on click listener for the ListView
        // When a position in the listview is selected
    	myList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView cancerText = (TextView) view.findViewById(R.id.toptextMainCat);
				// Undoes the suffix added while building rows: "12. " trims to "12.", and dropping
				// the dot gives "12".
				String cancercode = cancerText.getText().toString().trim();
				if (cancercode.endsWith(".")) cancercode = cancercode.substring(0,cancercode.length()-1); // strip the trailing dot
				
				 // One settings file per person, so each person keeps their own selection.
				 String FILENAME = "settingsper"+String.valueOf(PersonsId);
				 String temp;
				 
				 String finaltemp="";
				 
				 // Replace the first line of the person's settings file with the selected cancer code
				 try {
	            		InputStream inputStream = openFileInput(FILENAME);
	            		int flag=1;
	            		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            		// flag marks the first line: only that line is replaced by the code, and
	            		// every later line is copied with a newline. If the file is missing or
	            		// empty, finaltemp stays empty.
	            		while ( (temp = bufferedReader.readLine()) != null ) {
	            			if(flag==1){
	            				finaltemp+=cancercode+"\n";
	            				flag=2;
	            			} else {
	            				finaltemp+=temp+"\n";
	            			}
	            		}
	            		bufferedReader.close();
	            	}
	            	catch(Exception e){
	            	}

	            	try {
	                    // MODE_PRIVATE replaces the file's contents, so finaltemp becomes the
	                    // whole file.
	                    FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
	                    OutputStreamWriter osw = new OutputStreamWriter(fOut); 

	                    osw.write(finaltemp);

	                    osw.flush();
	                    osw.close();
	                    
	                } catch (Exception e) {
	                }
   	          // Runs whether or not the read and write succeeded.
   	          finish();
			}
		});
      }
    
    // Parses the bundled cancer types XML resource
	private Document XMLfromString() {
	     // Returns null after showing a toast if builder setup, parsing or stream I/O fails.
	     Document doc = null;
	     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	     try {
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         InputSource is = new InputSource();
	         InputStream inputstream = getResources().openRawResource(R.raw.cancertypes);
	         is.setByteStream(inputstream);
	         doc = db.parse(is); 
	         inputstream.close();
	     } catch (ParserConfigurationException e) {
	         Toast.makeText(this, "ERROR:XML parse", Toast.LENGTH_LONG).show();
	     } catch (SAXException e) {
	         Toast.makeText(this, "ERROR:structure", Toast.LENGTH_LONG).show();
	     } catch (IOException e) {
	         Toast.makeText(this, "ERROR:I/O", Toast.LENGTH_LONG).show();
	     }
	     return doc;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }
}
