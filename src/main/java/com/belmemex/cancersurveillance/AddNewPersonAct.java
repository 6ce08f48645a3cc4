/*
 * Adds a person to the app's private persons list after checking the typed name. The save button
 * trims and cleans the input, then rejects an empty name or one ExistsAlready already finds.
 * Otherwise it calls AddNewPerson, which rewrites "settingspersons" with the next numeric id and
 * the name, and creates a per-person file "settingsper<id>" holding "1". The screen closes only
 * when both writes succeed.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AddNewPersonAct extends Activity {
	private AdView mAdView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_new_person);
		
		mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    // The banner becomes visible only after an ad arrives and is set to GONE on failure, so a
	    // failed request takes up no layout space.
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
		
	    //<----- Save ------->
		Button imgNewPerson = (Button)findViewById(R.id.imgSaveNewPerson);
		imgNewPerson.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//check if unique
				EditText newperson = (EditText)findViewById(R.id.newperson_edit);	
				// Trimming comes first, then '|' becomes '_' and line breaks become '-', so the
				// name fits on one line of the line-based persons file; for example " Ann|B", a
				// line break, "C " becomes "Ann_B-C".
				String newpersonvalue=newperson.getText().toString().trim().replace("|", "_").replace("\n", "-");

				if (newpersonvalue.equals("")) {
					TextView txtaddnewpersonmessage = (TextView)findViewById(R.id.txtaddnewpersonmessage);
					txtaddnewpersonmessage.setText(R.string.EmptyNewPersonname);
				}
				else if (ExistsAlready(newpersonvalue)){
					TextView txtaddnewpersonmessage = (TextView)findViewById(R.id.txtaddnewpersonmessage);
					txtaddnewpersonmessage.setText(R.string.ExistsNewPersonname);
				}
				else {
					// If either write fails, the screen stays open and no message is shown.
					if (AddNewPerson(newpersonvalue)) finish();
				}
			}
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * The persons file alternates id and name lines, and only name lines are compared. A missing
	 * or unreadable file means no persons yet, so the result is false. Scanning stops at an empty
	 * line; a person may be named "null".
	 */
	private boolean ExistsAlready(String newpersonvalue){
		boolean result=false;
        try
        {
        String FILENAME = "settingspersons";
        InputStream inputStream = openFileInput(FILENAME);
     
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
     
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String  temp;
		int flag=0;
        while ((temp = bufferedReader.readLine()) != null && temp!="null")
        {
       	 if ((temp) == null) {temp="";}    	 
       	 if (temp=="" || temp.equals("")) {break;}
        	
        	// flag alternates per line: 0 skips an id line and 1 compares a name line; equals is
        	// case-sensitive, so "ann" does not clash with "Ann".
        	if (flag==0){flag=1;}    	
        	else if (flag==1){
        		if (temp.equals(newpersonvalue)){bufferedReader.close(); return true;}
        		else {flag=0;}
        	}

        }
        bufferedReader.close();
        }
        catch (Exception e)
        {
        }
		return result;
	}
	
	/**
	 * Rewrites the whole persons file: existing lines are copied, then the new id and name are
	 * appended, the name without a trailing newline. False when a file could not be written.
	 */
	private boolean AddNewPerson(  String newpersonvalue  ){
        String FILENAME = "settingspersons";
        String finaltemp = "";
        // Holds the highest id seen in the file; the new person gets this plus one, e.g. ids 1, 2
        // and 5 give 6, and a missing or empty file gives 1.
        int numberofpeople=0;
        try
        {
        InputStream inputStream = openFileInput(FILENAME);
     
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
     
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String  temp;
        int flag=0;
        while ((temp = bufferedReader.readLine()) != null && temp!="null")
        {
            // Every existing line is copied as read and ends with a newline again, so the previous
            // last name, stored without one, stays intact before the new entry.
            finaltemp= finaltemp +temp+"\n";
        	
        	if (flag==0){
        		flag=1; 
        		try {
        			// Only id lines are parsed; a non-numeric id is ignored by the inner catch and
        			// leaves the maximum unchanged.
        			if (Integer.parseInt(temp)>numberofpeople){
        				numberofpeople=Integer.parseInt(temp);
        			}
        		}
    			catch (Exception e){}
        	}
        	else if (flag==1){flag=0;}

        }
        bufferedReader.close();
        }
        catch (Exception e)
        {
        }        
        //new person add: +1 to counter
        numberofpeople=numberofpeople+1;
        finaltemp=finaltemp+String.valueOf(numberofpeople)+"\n";
		finaltemp=finaltemp+newpersonvalue;

        //------------------
        //save values
        try
        {
	    // MODE_PRIVATE truncates, so finaltemp must hold the complete file content, not only the
	    // new entry.
	    FileOutputStream fOut =openFileOutput(FILENAME,Context.MODE_PRIVATE);
	    OutputStreamWriter osw = new OutputStreamWriter(fOut);
	     
	    osw.write(finaltemp);
	   
	    osw.flush();
	    osw.close();
	    
	    //save temp person
	    String FILENAME2 = "settingsper"+String.valueOf(numberofpeople);
		  
		FileOutputStream fOut2 = openFileOutput(FILENAME2, Context.MODE_PRIVATE);
		OutputStreamWriter osw2 = new OutputStreamWriter(fOut2);
		 
		osw2.write("1");
		   
		osw2.flush();
		osw2.close();
	    //--------------------
        }
        catch (Exception e)
        {
        	// A failure on the second file still leaves the updated persons file written, while
        	// false is reported.
        	return false;
        }
        return true;
	}
	
}
