/*
 * Lets the user give values to a list of markers and saves the filled ones to a private file.
 * ReloadList builds the rows from user-added names kept in a private file, followed by names
 * parsed from a raw XML resource. SetFirstValues then puts back values saved earlier. Tapping a
 * row selects it, and typing into the value field rewrites that row through a text watcher. The
 * tick button writes the filled rows to a temp file and closes the screen, while the plus and
 * delete buttons edit the custom-name file and rebuild the list.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MarkersActivity extends Activity {

	
private SimpleAdapter mAdapter;
/**
 * Rows shown in the list, each a map with "id" (the name plus a trailing space) and "valt" (its
 * value); custom rows come before the XML rows.
 */
private ArrayList   <HashMap<String, String>> mylist = new ArrayList <HashMap <String, String>>();



/**
 * Id of the selected row, trimmed and given one trailing space so it matches the "id" format of
 * the rows.
 */
private String LastValueSelectedText="";

/**
 * Index of the selected row in mylist, or -1 when none is selected; edits typed while it is -1 are
 * not stored.
 */
private int LastValueSelected=-1;
/**
 * Index of the last custom row, or -1 when there are none; only rows at or below it can be
 * removed.
 */
private int RemoveLimit=-1;
private boolean FlagChangedList=false;

private AdView mAdView;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.act_markers);
	  
	 mAdView=(AdView) findViewById(R.id.adView);
		
	 AdRequest adRequest = new AdRequest.Builder()
     .build();

     mAdView.loadAd(adRequest);
     
     // The ad view is shown once an ad loads and taken out of the layout if loading fails.
     mAdView.setAdListener(new AdListener() {
    	
  	     @Override
  	   	public void onAdLoaded() {
           mAdView.setVisibility(View.VISIBLE);
           }
     	 @Override
         	public void onAdFailedToLoad(int errorCode) {
        	 mAdView.setVisibility(View.GONE);
        	 }
         });

	 
	 // Must run before SetFirstValues at the end of onCreate, which fills values into the rows
	 // built here.
	 ReloadList();

	 
	 ListView list = (ListView) findViewById(R.id.list_createnewevent);
	 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 	@SuppressWarnings("rawtypes")
		    public void onItemClick(AdapterView parent, View view, int position, long id) 
		    {

		 		// Trimmed and given a single trailing space so RemoveMarker and the watcher can
		 		// match and rebuild this row's id.
		 		LastValueSelectedText=((TextView) view.findViewById(R.id.toptextMainCatsingleline)).getText().toString().trim()+" ";
		 		
		 		TextView txtSelected=(TextView) findViewById(R.id.txtSelected);
		 		txtSelected.setText(LastValueSelectedText);
		 		
		 		LastValueSelected=position;
		 		EditText txtValues_edit=(EditText) findViewById(R.id.txtValues_edit);
		 		txtValues_edit.requestFocus();
		 		
		 		// Makes the TextWatcher skip the clearing below
		 		FlagChangedList=true;
	
		 		txtValues_edit.setText("");
	 
		 		// Only custom rows, which ReloadList places at indices 0..RemoveLimit, offer the
		 		// remove button; for example, two custom names give RemoveLimit 1, so only
		 		// positions 0 and 1 show it.
		 		if (LastValueSelected<=RemoveLimit)
		 		{
		 			((ImageView) findViewById(R.id.imgRemnewMarker)).setVisibility(View.VISIBLE);
		 		}
		 		else
		 		{
		 			((ImageView) findViewById(R.id.imgRemnewMarker)).setVisibility(View.INVISIBLE);
		 		}
		 		
		 	}
		 	});
	 
	 
	 EditText txtValues_edit=(EditText) findViewById(R.id.txtValues_edit);
	 
	 txtValues_edit.addTextChangedListener(new TextWatcher(){
	       public void afterTextChanged(Editable s) {
	    	   
	    	   // Returning here leaves the row's stored value untouched when a selection clears
	    	   // the field; resetting the flag lets the next real edit through.
	    	   if (FlagChangedList==true)
	   		{
	    		   FlagChangedList=false;
	   		    	return;
	   		 }
	   
	    	   String text=((TextView) findViewById(R.id.txtValues_edit)).getText().toString().trim();
	    	   

	   		   
	    	   if (LastValueSelected>-1)
	    	    	   {
	    	    	   		HashMap<String, String> map = new HashMap<String, String>();
	    	    	   		map.put("id", LastValueSelectedText);
	    	    	   		map.put("valt", text);
	    	    	   		// The row is replaced by a new map instead of being edited in place,
	    	    	   		// and the adapter is rebuilt so the list shows it.
	    	    	   		mylist.set(LastValueSelected, map);
	    	    	   		UpdateList();
	    	    	   }
	    	   
	       }
	       public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
	       public void  onTextChanged(CharSequence s, int start, int before, int count){}
	    }); 
	 
	 
	 ImageView imgAddnewMarkers=(ImageView) findViewById(R.id.imgAddnewMarkers);
	 imgAddnewMarkers.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 
	   	   // Saving comes before finish so the values are on disk when the activity closes.
	   	   AddOrReplaceVal();
	   	   finish();  
	     }
	   });
	 imgAddnewMarkers.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.raw.tick));	 
	 
	 
	 ImageView imgAddnewMarker=(ImageView) findViewById(R.id.imgAddnewMarker);
	 imgAddnewMarker.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 
	    	TextView txtValues_edit=(TextView) findViewById(R.id.txtValues_editAddnew);
	    	 //Condtion if empty just then do not save
	    	if (txtValues_edit.getText().toString().trim().replace("\n","-").equals("")) return;	 
	    	 
	  
	   		AddnewMarker();
	   		// Reloading rebuilds every row with empty values, so values typed before adding are
	   		// lost. The rows shift down, so the selected index is cleared as after a removal.
	   		ReloadList();
	   		LastValueSelected=-1;
	      }
	   });
	 imgAddnewMarker.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.raw.plus));
	 
	 ImageView imgRemnewMarker=(ImageView) findViewById(R.id.imgRemnewMarker);
	 imgRemnewMarker.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	 
	    	 RemoveMarker();
		     ReloadList();
		     // Rows after the removed one move up, so the old index would point at a different
		     // row.
		     LastValueSelected=-1;
	      }
	   });
	 
	 imgRemnewMarker.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.raw.delete));
	 // Stays hidden until a custom row is selected.
	 imgRemnewMarker.setVisibility(View.INVISIBLE);

	 
	 SetFirstValues();

	}

	/**
	 * Puts each saved "id: value" of the temp file back into the row whose id it names, so the
	 * markers of an event that is being edited show their values again.
	 */
	private void SetFirstValues()
	{
		// A saved line such as "A: 5|B: 7|" splits into "A: 5" and "B: 7" because split drops the
		// trailing empty piece; an empty file gives one empty piece, which the separator check
		// skips.
		String[] saved=ReadValueFromTempMarkersFile().split("\\|");
		for (int i=0;i<saved.length;i++)
		{
			// The id ends at the first ": ", as AddOrReplaceVal writes it.
			int sep=saved[i].indexOf(": ");
			if (sep<0) continue;
			String id=saved[i].substring(0,sep).trim();
			String value=saved[i].substring(sep+2).trim();
			for (int k=0;k<mylist.size();k++)
			{
				// Row ids end with a space, so both sides are compared trimmed; every row with
				// that id gets the value.
				if (mylist.get(k).get("id").trim().equals(id))
				{
					mylist.get(k).put("valt", value);
				}
			}
		}
		UpdateList();
	}
	
	private void AddOrReplaceVal()
	{	
		
	   	 String finaltemp="";
		 String FILENAME = "settingstempmark";		 	    		
	    		int k=0;
	
	    	
	    		try
	    		{
		    	for (k=0;k<mylist.size();k++)
		    	{
		    		HashMap<String, String> temp = mylist.get(k);
		    		// Rows without a value are left out, so rows A=5, B empty and C=7 give "A:
		    		// 5|C: 7|".
		    		if (temp.get("valt").toString().trim().equals("")) continue;
		    		finaltemp+=temp.get("id").toString().trim()+": "+temp.get("valt").toString().trim()+"|";
		    	}
	    		}catch (Exception e){}    
	    	try
			{
		    	// MODE_PRIVATE replaces the old contents, so the file holds only this save; write
		    	// errors are ignored.
		    	FileOutputStream fOut = openFileOutput(FILENAME,
		    	 Context.MODE_PRIVATE);
		    	 OutputStreamWriter osw = new OutputStreamWriter(fOut);
		    	 osw.write(finaltemp);
		    	 osw.flush();
		    	 osw.close();
			}catch (Exception ex){}
	    
	}
	

	private void UpdateList()
	{
		// A new adapter is built over the current mylist each time instead of notifying the old
		// one.
		mAdapter = new SimpleAdapter(this, mylist, R.layout.singleitemrow, 
		   	       new String[] {"id","valt"}, new int[] {R.id.toptextMainCatsingleline,R.id.bottomtextMainCatsingleline});

		
		ListView list = (ListView) findViewById(R.id.list_createnewevent);
		 list.setAdapter(mAdapter);
	}	
	
	private void ReloadList()
	{
		// A fresh list replaces the old one, so typed values are dropped and the adapter must be
		// rebuilt below to point at the new list.
		mylist = new ArrayList <HashMap <String, String>>();
		RemoveLimit=-1;
		 
		NodeList nodes = XMLfromString().getElementsByTagName("itemval");
		 
		String custom=ReadValueFromCustomMarkersFile();
		int counter=0;
		// ReadValueFromCustomMarkersFile ends every name with "|", so the number of bars equals
		// the number of custom names.
		for (int k=0;k<custom.length();k++)
		{
			if (custom.charAt(k)=='|')
			{
				counter++;
			}
		}
	
		 // Custom markers come first so they can be removed
		 for (int i = 0; i < counter; i++) {
			 
		        HashMap <String, String> map = new HashMap <String, String>();
		        
		        map.put("id",custom.split("\\|")[i].toString()+" "); 
		        map.put("valt", "");    
		        mylist.add(map);
		        // Starts at -1, so after n custom rows it is n-1, the index of the last custom
		        // row.
		        RemoveLimit++;
		 }
		
		 for (int i = 0; i < nodes.getLength(); i++) {
		        HashMap <String, String> map = new HashMap <String, String>();
		        
		        // The row name is the text of the first child node of each itemval element.
		        map.put("id", nodes.item(i).getChildNodes().item(0).getTextContent()+" "); 
		        map.put("valt", "");
		        

		        
		       mylist.add(map);
		}
		 
		
		mAdapter = new SimpleAdapter(this, mylist, R.layout.singleitemrow, 
		   	       new String[] {"id","valt"}, new int[] {R.id.toptextMainCatsingleline,R.id.bottomtextMainCatsingleline});
		
		 ListView list = (ListView) findViewById(R.id.list_createnewevent);
		 list.setAdapter(mAdapter);
		
	}
	
	private void AddnewMarker()
	{
		
	   	 
		 String finaltemp="";
		 String FILENAME = "settingscustomarkers";		 	    		

	   		try
			{
		    	InputStream fis = openFileInput(FILENAME); 
		    	 InputStreamReader isr = new InputStreamReader (fis);
		    	 BufferedReader reader=new BufferedReader(isr);
		    	 String temp;
		    	 
		    	 // Reading stops at the first blank line; if the file is missing, finaltemp stays
		    	 // empty and only the new name is written.
		    	 while ( (temp = reader.readLine()) != null)
		    	{
		    		if (temp.trim()=="null" || temp.trim().equals("")) break;
		    		finaltemp+=temp+"\n";
		    	}
		    	 reader.close();
	
			}catch (Exception ex){}  
	   		
	   		TextView txtValues_edit=(TextView) findViewById(R.id.txtValues_editAddnew);
	   		// "|", ":" and line breaks become "-" because "|" separates entries and ": " separates
	   		// id from value in the files read back; the new name goes first, so "A|B" is stored as
	   		// "A-B" above the existing lines.
	   		finaltemp=txtValues_edit.getText().toString().trim().replace("|","-").replace(":","-").replace("\n","-")+"\n"+finaltemp;
	   		
	   		try 
	   		{
		    	FileOutputStream fOut = openFileOutput(FILENAME,
		    	 Context.MODE_PRIVATE);
		    	 OutputStreamWriter osw = new OutputStreamWriter(fOut);
		    	 osw.write(finaltemp);
		    	 osw.flush();
		    	 osw.close();
		    }catch (Exception ex){}

	}
	
	private void RemoveMarker()
	{
		 String finaltemp="";
		 String FILENAME = "settingscustomarkers";		 	    		

	   		try
			{
		    	InputStream fis = openFileInput(FILENAME); 
		    	 InputStreamReader isr = new InputStreamReader (fis);
		    	 BufferedReader reader=new BufferedReader(isr);
		    	 String temp;
		    	 
		    	 while ( (temp = reader.readLine()) != null)
		    	{
		    		if (temp.trim()=="null" || temp.trim().equals("")) break;
		    		// Every line equal to the selected name is dropped, duplicates included, and
		    		// the remaining lines are written back in their order.
		    		if (!temp.trim().equals(LastValueSelectedText.trim()))
		    		finaltemp+=temp+"\n";
		    	}
		    	 reader.close();
	
			}catch (Exception ex){}  

	   		try 
	   		{
		    	FileOutputStream fOut = openFileOutput(FILENAME,
		    	 Context.MODE_PRIVATE);
		    	 OutputStreamWriter osw = new OutputStreamWriter(fOut);
		    	 osw.write(finaltemp);
		    	 osw.flush();
		    	 osw.close();
		    }catch (Exception ex){}
		
	}
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		    // Returns true without adding any items.
		    return true;
		  }  
	private Document XMLfromString() {
         
        // Parses the raw bloodtests resource into a DOM tree; on a configuration, structure or
        // read error it shows a toast and returns null.
        Document doc = null;
         
       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
       try {
           DocumentBuilder db = dbf.newDocumentBuilder(); 
           InputStream inputstream=getResources().openRawResource(R.raw.bloodtests);
           InputSource is = new InputSource();
           is.setByteStream(inputstream);
           doc = db.parse(is); 
           inputstream.close();
       } catch (ParserConfigurationException e) {
           Toast.makeText(this,"ERROR:XML parse",Toast.LENGTH_LONG).show();
      } catch (SAXException e) {
          Toast.makeText(this,"ERROR:structure",Toast.LENGTH_LONG).show();
           
       } catch (IOException e) {
           Toast.makeText(this,"ERROR:I/O",Toast.LENGTH_LONG).show();
       }
       return doc;
        
    }
	
	   public String ReadValueFromCustomMarkersFile()
	   {
		   String results="";
		   String FILENAME = "settingscustomarkers";		 	    		
	    		try
	    		{
		    		InputStream fis = openFileInput(FILENAME); 
			    	 InputStreamReader isr = new InputStreamReader (fis); 
			    	 BufferedReader reader=new BufferedReader(isr);
	
		    		                   
		    	 String temp;
		    	 // Each line becomes one name followed by "|"; reading stops at the first empty
		    	 // line, and a missing file gives an empty string.
		    	 while ((temp = reader.readLine()) != null)
		    	{
		    		if (temp.equals("")) break;
		    		
		    		results+=temp+"|";
		    	}	
		    	 reader.close();
		      }catch (Exception ex){}   
	    		return results;
	   }
	   
	   public String ReadValueFromTempMarkersFile()
	   {
		   String results="";
		   String FILENAME = "settingstempmark";		 	    		
	    		try
	    		{
		    		InputStream fis = openFileInput(FILENAME); 
			    	 InputStreamReader isr = new InputStreamReader (fis); 
			    	 BufferedReader reader=new BufferedReader(isr);
	
		    		                   
		    	 String temp;
		    	 // Only the last non-blank line before the first blank one is kept;
		    	 // AddOrReplaceVal writes a single line, so that line is the whole save.
		    	 while ((temp = reader.readLine()) != null)
		    	{
		    		if (temp.trim().equals("")) break;
		    		
		    		results=temp;
		    	}	
		    	 reader.close();
		      }catch (Exception ex){}   
	    		
	    		
	    		return results;
	   }	
	
}
