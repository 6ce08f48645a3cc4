/*
 * Lets the user add or edit one dated event for a selected person, stored in that person's private
 * file "settingsper<id>": a header line followed by five-line records of date, code|label summary,
 * time, notes and markers. onCreate takes the person id, name and date from the intent and fills
 * the event spinner, with custom events from "settingsevents" first and then the bundled XML list.
 * It then clears the "settingstempmark" file and prefills the form from an existing record for
 * that date. Markers travel through that temp file: SetFirstValues writes it and onStart reads it
 * back each time this screen starts. The plus button saves through AddOrReplaceVal, which replaces
 * the matching record or appends a new one, then closes the screen.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CreateNewEventActivity extends Activity {
	private String PersonsId="";
	private String PersonsName="";
	private String DateSelected="";
	/**
	 * Set once the events list editor is opened; from then on every onStart rebuilds the spinner
	 * so edited custom events appear. It is never cleared.
	 */
	private boolean Spinnerset=false;
	private AdView mAdView;

	/**
	 * Event codes kept parallel to the spinner labels: index i holds the code of spinner position
	 * i, which AddOrReplaceVal stores as "code|label".
	 */
	private String[] array_spinnerCodes;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_create_new_event);

	mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    mAdView.setAdListener(new AdListener(){
    	@Override
    	public void onAdLoaded()
    	{
    		mAdView.setVisibility(View.VISIBLE);
    	}
    	@Override
    	public void onAdFailedToLoad(int i)
    	{
    		mAdView.setVisibility(View.GONE);
    	}
    });	
	
	// The message has the form "id|name|date"; a field stays "" when there are fewer parts, since
	// the exception is caught after the earlier assignments, e.g. "7|Ann" leaves DateSelected
	// empty.
	String message = getIntent().getStringExtra(SelectedPersonAct.EXTRA_MESSAGE_PERSON);
	String[] messagear=message.split("\\|");	
	try {
		PersonsId=messagear[0].toString();
		PersonsName=messagear[1].toString();
		DateSelected=messagear[2].toString();
	}
	catch (Exception e){}
	
	// The spinner must be filled before SetFirstValues, which selects a saved event label by its
	// position.
	StartSpinner();	
	
    //<----- add new event ------->
	ImageView imgAddnewEvent = (ImageView)findViewById(R.id.imgAddnewEvent);
	imgAddnewEvent.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			AddOrReplaceVal();
			// The screen closes right after saving; write failures are ignored silently.
			finish();
		}
	});
	
     imgAddnewEvent.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.raw.plus));
     
     //<----- add markers ------->
 	ImageView imgMarkers = (ImageView)findViewById(R.id.imgMarkers);
 	imgMarkers.setOnClickListener(new View.OnClickListener(){
 		@Override
 		public void onClick(View v){
 		  // No result comes back through the intent; onStart rereads the temp markers file when
 		  // this screen is shown again.
 		  Intent newActivity1 = new Intent(getApplicationContext(), MarkersActivity.class);
 		 startActivity(newActivity1);
 		}
 	});
     
          imgMarkers.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.raw.markers));
           
  //<----- edit list of events------->
	ImageView imgAddnewEventEditlist = (ImageView)findViewById(R.id.imgAddnewEventEditlist);
	imgAddnewEventEditlist.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			    Spinnerset=true;
	    		Intent newActivity1 = new Intent(getApplicationContext(), EventsEditActivity.class);
	    		startActivity(newActivity1);
		}
	});
	
	//<--set values from previous page>-------
	ClearTempFile();
	SetFirstValues();	
}

//<--clear temp values for markers>-------
private void ClearTempFile(){
	String finaltemp="";
	String FILENAME2 = "settingstempmark";
	try
    {
	    FileOutputStream fOut2 = openFileOutput(FILENAME2, Context.MODE_PRIVATE);
	    OutputStreamWriter osw2 = new OutputStreamWriter(fOut2);		    
	    osw2.write(finaltemp);
	    osw2.flush();
	    osw2.close();
    }
    catch (Exception e)
    {
    }	
}
//<----- update values from markers ------->
	@Override
	public void onStart() {
	    super.onStart();

	    //update markers
	    TextView txtMarkerNotes_edit = (TextView) findViewById(R.id.txtMarkerNotes_edit);
	    String finaltext="";
	    
	    String customa = ReadValueFromTempMarkersFile();
	    // A missing or blank temp file falls back to the placeholder text; AddOrReplaceVal
	    // recognises that placeholder and stores a single space instead.
	    if(!(customa==null) && !(customa.toString()=="null") && !customa.trim().equals("")){finaltext=customa;}
	    
	    if (finaltext.trim().equals("")){finaltext=getString(R.string.NoMarkersHave);}
	    txtMarkerNotes_edit.setText(finaltext);
	    
	    if (Spinnerset){  
	    	StartSpinner();
	    }		
	  }

//<----- Edit list of events -------> 
private void StartSpinner(){
		 Spinner txtEventSummary_edit = (Spinner) findViewById(R.id.txtEventSummary);
			String custom = ReadValueFromEventsFile();

		  // get the nodes
		  NodeList nodes = XMLfromString().getElementsByTagName("itemval");	   
			
		// Each custom event line holds one '|', so counting bars counts custom entries in the
		// ':'-joined string; e.g. "a|Scan:b|Visit:" gives charCount 2, labels Scan and Visit, and
		// codes a and b.
		int charCount=0;
	    for (int i = 0; i < custom.length(); i++) 
	    {
	        if(custom.charAt(i) == '|')
	        	charCount++;
	    }		    
		  // Custom events fill the first charCount slots and XML items the rest.
		  array_spinnerCodes = new String[nodes.getLength()+charCount];
	      String[] array_spinner = new String[nodes.getLength()+charCount];
	      for ( int i=0; i < charCount; i++) {
	    	  array_spinner[i] = custom.split("\\:")[i].toString().split("\\|")[1].toString().trim();
	    	  array_spinnerCodes[i] = custom.split("\\:")[i].toString().split("\\|")[0].toString().trim();
	      }
		  for ( int i=0; i < nodes.getLength(); i++) {
		      // For each itemval element, the second child node's text is the label and the first
		      // child's text is the code.
		      array_spinner[charCount+i] = nodes.item(i).getChildNodes().item(1).getTextContent();
		      array_spinnerCodes[charCount+i] = nodes.item(i).getChildNodes().item(0).getTextContent();
		    }
		  ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, array_spinner);
		  txtEventSummary_edit.setAdapter(adapter);
	}
	
	/**
	 * Returns the last non-blank line before the first blank one, or "" when the file is missing
	 * or empty.
	 */
	public String ReadValueFromTempMarkersFile()
    {
        String FILENAME = "settingstempmark";
        String result="";
        try
        {
        InputStream inputStream = openFileInput(FILENAME);
     
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
     
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String  temp;
        while ((temp = bufferedReader.readLine()) != null)
        {
        	if (temp==null){temp="";}
       	 if (temp.trim().equals("")){break;}
        result=temp;		
         }
        bufferedReader.close();
        }
        catch (Exception e)
        {
        }
		return result;
    }

	private void SetFirstValues(){
		// Skips the header, finds the first line equal to DateSelected after trimming, then reads
		// the next four lines as summary, time, notes and markers; if no line matches, the form
		// keeps its defaults.
		String FILENAME = "settingsper"+this.PersonsId;
		try {
	        InputStream inputStream = openFileInput(FILENAME);
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String  temp;
	        int flag=0;
	        
	        //skip first - 
	        temp = bufferedReader.readLine();
	        
	        while ((temp = bufferedReader.readLine()) != null && temp!="null")
	        {
	        	if (flag==0){
		        		if (temp.trim().equals(DateSelected.toString().trim())){flag=1;}
		        	}
	        	else if (flag==1){flag=2;
	        	//set spinner - if item not exist: customs
	        	boolean found=false;
	        	Spinner txtEventSummary_edit = (Spinner) findViewById(R.id.txtEventSummary);
	        	for (int i = 0; txtEventSummary_edit.getCount() > i; ++i) {
	        		// The label after '|' is matched against the spinner entries; e.g. "c3|Scan"
	        		// selects the item "Scan". With no match, the whole summary line goes to the
	        		// notes field.
	        		if (txtEventSummary_edit.getItemAtPosition(i).toString().trim().equals(temp.trim().split("\\|")[1].toString().trim())) {
	        			txtEventSummary_edit.setSelection(i);
	        			found=true;
	        			break;
	        		}
	        	}
	        	if (found==false){
		        	EditText txtDocNotes_edit = (EditText) findViewById(R.id.txtDocNotes_edit);
		        	txtDocNotes_edit.setText(temp);	
	        	}
	        }
	        	else if (flag==2){flag=3; 
		        		EditText txtTime_edit = (EditText) findViewById(R.id.txtTime_edit);
		        		txtTime_edit.setText(temp);        
	        	}
	        	else if (flag==3){flag=4; 
		        	EditText txtDocNotes_edit = (EditText) findViewById(R.id.txtDocNotes_edit);
		        	// Trimmed, so that a matched event's notes don't gain a blank first line, and a
		        	// leading space on every save.
		        	txtDocNotes_edit.setText((txtDocNotes_edit.getText()+"\n"+temp).trim());
	        	}
	        	else if (flag==4){        
	        		TextView txtMarkerNotes_edit = (TextView) findViewById(R.id.txtMarkerNotes_edit);
	        		txtMarkerNotes_edit.setText(temp);
	        		//write first temp marker
	        		String FILENAME2 = "settingstempmark";
	        		try
	        	    {
	        		    FileOutputStream fOut = openFileOutput(FILENAME2,Context.MODE_PRIVATE);
	        		    OutputStreamWriter osw = new OutputStreamWriter(fOut);
	        		    osw.write(temp);
	        		    osw.flush();
	        		    osw.close();
	        		}
	        		catch (Exception e){}
	        		
	        		bufferedReader.close();
	        		return;
	        	}
	        }
	        bufferedReader.close();
		}
		catch (Exception e){}
	}

	//<----- Add or replace values ------->
private void AddOrReplaceVal(){
	// Rebuilds the whole person file in finaltemp. flag drives a state machine: 0 searches for the
	// date, 1 to 4 replace the old summary, time, notes and markers lines with the form values, -1
	// copies the remaining lines, and -2 marks a file with nothing after the header.
	String FILENAME = "settingsper"+this.PersonsId;
	String finaltemp = "";
	int flag=0;
	
	 try
	    {
	        InputStream inputStream = openFileInput(FILENAME);
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	        
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String  temp;
	        
	        // Counts positions within five-line records so that only record-start lines are
	        // compared with the date: it is 0 on a date line, rises to 4, and wraps back to 0
	        // after the fifth line.
	        int flagsummaries=0;
	        	        
            //get header/first line		        	
	        temp = bufferedReader.readLine();
	        finaltemp= finaltemp +temp+"\n";
	        
            //get second line
	         temp = bufferedReader.readLine();
	        // No second line means no records yet, so the loop is skipped and a new record is
	        // appended below.
	        if (temp==null || temp=="null"){flag=-2;}
	         
	      if (flag!=-2){
		        int bypassfirst=0;
		        finaltemp= finaltemp +temp+"\n";
	         while (true)
	         {
	        	// the second line is already written: process it once without reading or appending it again
	        	if (bypassfirst==-1){bypassfirst=1;}
	        	if (bypassfirst==1){  
	        		temp = bufferedReader.readLine();
	        		if (temp==null || temp=="null"){break;}
	        	}
	        	else if (bypassfirst==0){bypassfirst=-1;}
	        		
		         if (flag==0){ 
		            	if (temp.trim().equals(DateSelected.toString().trim()) && flagsummaries==0){
		            		if (bypassfirst!=-1){finaltemp= finaltemp +temp+"\n";}
		            		flag=1;
		            	}
		            	else {
		            		if (bypassfirst!=-1){finaltemp= finaltemp +temp+"\n";}
		            		flagsummaries=flagsummaries+1;if (flagsummaries==5){flagsummaries=0;};
		            	}
		            }
		           	else if (flag==1){
		           		// The old line read in each of states 1 to 4 is discarded, and the form
		           		// value is written in its place.
		           		final Spinner txtEventSummary_edit = (Spinner) findViewById(R.id.txtEventSummary);
			            finaltemp= finaltemp +array_spinnerCodes[txtEventSummary_edit.getSelectedItemPosition()].toString()+"|"+txtEventSummary_edit.getSelectedItem().toString()+"\n";
		           		flag=2;
		           	}
		           	else if (flag==2){
		           		final EditText txtTime_edit = (EditText) findViewById(R.id.txtTime_edit);
		                // Line breaks become spaces so each field stays on a single line and
		                // records keep exactly five lines.
		                finaltemp= finaltemp +txtTime_edit.getText().toString().replace("\n", " ")+"\n";
		           		flag=3;
		           	}
		            else if (flag==3){
		            	final EditText txtDocNotes_edit = (EditText) findViewById(R.id.txtDocNotes_edit);
			            finaltemp= finaltemp +txtDocNotes_edit.getText().toString().replace("\n", " ")+"\n";
		            	flag=4;
		            }
		            else if (flag==4){
		            	final TextView txtMarkerNotes_edit = (TextView) findViewById(R.id.txtMarkerNotes_edit);
		            	// The placeholder means there are no markers, so a single space is written
		            	// rather than the placeholder text.
		            	if (txtMarkerNotes_edit.getText().toString().trim().equals(getString(R.string.NoMarkersHave).toString().trim())){ finaltemp= finaltemp +" \n"; }
		            	else { finaltemp= finaltemp +txtMarkerNotes_edit.getText().toString().replace("\n", " ")+"\n";}
		            	flag=-1;
		            }
		           	else if (flag==-1){
		           		finaltemp= finaltemp +temp+"\n";
		            }
	         }
	      }
	      bufferedReader.close();
	    }
	    catch (Exception e)
	    {
	    }
		
			    //finally add the new value to finaltemp vals
	            if (flag==0 || flag==-2){
		            //add here the new values to finaltemp values
		            finaltemp= finaltemp+DateSelected+"\n";	
		            // This branch runs with flag 0 when no record had the date, or with -2 when
		            // there were no records; the new record starts with DateSelected above and
		            // continues with the form values.
		            final Spinner txtEventSummary_edit = (Spinner) findViewById(R.id.txtEventSummary);
		            finaltemp= finaltemp +array_spinnerCodes[txtEventSummary_edit.getSelectedItemPosition()].toString()+"|"+txtEventSummary_edit.getSelectedItem().toString()+"\n";
		     		final EditText txtTime_edit = (EditText) findViewById(R.id.txtTime_edit);
		            finaltemp= finaltemp +txtTime_edit.getText().toString().replace("\n", " ")+"\n";	
			        final EditText txtDocNotes_edit = (EditText) findViewById(R.id.txtDocNotes_edit);
		            finaltemp= finaltemp +txtDocNotes_edit.getText().toString().replace("\n", " ")+"\n";
		            final TextView txtMarkerNotes_edit = (TextView) findViewById(R.id.txtMarkerNotes_edit);
		            if (txtMarkerNotes_edit.getText().toString().trim().equals(getString(R.string.NoMarkersHave).toString().trim())){ finaltemp= finaltemp +" \n"; }
		            else { finaltemp= finaltemp +txtMarkerNotes_edit.getText().toString().replace("\n", " ")+"\n";}
	            }
	       // write all finaltemp values to the file
		    try
		    {
			    // The file is replaced by finaltemp in full.
			    FileOutputStream fOut = openFileOutput(FILENAME,Context.MODE_PRIVATE);
			    OutputStreamWriter osw = new OutputStreamWriter(fOut);
			    osw.write(finaltemp);		   
			    osw.flush();
			    osw.close();
		    }
		    catch (Exception e)
		    {
		    }  	
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// ----> Parse the bundled events summary XML: <----------  
		private Document XMLfromString(){
			// Returns the parsed document, or null after a toast that names the kind of failure.
			Document doc = null;	
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputStream inputstream = this.getResources().openRawResource(R.raw.eventssummary);
						InputSource is = new InputSource();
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

	   /**
	    * Joins lines with a trailing ':' each and stops at the first empty line, e.g. lines
	    * "a|Scan" and "b|Visit" give "a|Scan:b|Visit:"; a missing file yields "".
	    */
	   public String ReadValueFromEventsFile()
	    {
	        String FILENAME = "settingsevents";
	        String result="";
	        try
	        {
	        InputStream inputStream = openFileInput(FILENAME);
	     
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	     
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String  temp;
	        while ((temp = bufferedReader.readLine()) != null)
	        {
	       	 if ((temp) == null || temp.trim()=="null") {temp="";}
	       
	        	if (temp.equals("")){break;}	
	        	result= result +temp+":";
	        }
	        bufferedReader.close();
	        }
	        catch (Exception e)
	        {
	        }
			return result;
	    }	
}
