/*
 * Lets the user pick one of eighteen sound labels from a single-choice list and, when the button
 * is pressed, installs the matching raw sound as the device's default ringtone. onCreate first
 * sets up a banner. When the inherited adMobOrAppodealBanner equals "admob", an AdMob banner is
 * loaded and falls back to Appodeal if it fails; otherwise Appodeal is shown at once. If Appodeal
 * fails too, the button and list are pinned to the bottom of the parent. A list click stores the
 * position in ring, and the button maps that index to a raw resource handed to setRingtone, which
 * copies the sound, registers it in MediaStore and makes it the default.
 */
package com.belrilor.shotgun;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Ringtone extends ExtendedActivity {

    private AdView adViewRing;
	
	private View appodealAdView;
	
	/**
	 * Kept as fields so the ad callbacks, which run later, can change the anchors of the button
	 * and list and apply them again.
	 */
	public RelativeLayout.LayoutParams buttonLayoutParams;
	public RelativeLayout.LayoutParams listLayoutParams;
	
	Button button;
	ListView listView;
	
    /**
     * Starts outside the valid range of 0 to 17, so pressing the button before choosing an item
     * matches no switch case and does nothing.
     */
    private int ring = 50;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
             setContentView(R.layout.activity_ringtone);

    button = findViewById(R.id.button1);
    // The existing params object is fetched here and changed in place later; setLayoutParams must
    // then be called for the change to take effect.
    buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
    
    listView=findViewById(R.id.listViewRingtone);
    listLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
    
    appodealAdView=findViewById(R.id.appodealBannerViewRingtone);
    
    AdRequest adRequest = new AdRequest.Builder()
    .addTestDevice("YOUR_TEST_DEVICE_ID") 
    .build();
    
    adViewRing=findViewById(R.id.adViewRingtone);
    adViewRing.setBackgroundColor(Color.BLACK);
    
    // Only load failure is handled. It runs the same Appodeal fallback as the non-admob branch
    // below, so a failed AdMob banner ends in the same layout as choosing Appodeal from the start.
    adViewRing.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
		    	Log.d("gun2","AdmobBannerFailedToLoad");
		    	adViewRing.setVisibility(View.GONE);
		        Appodeal.setBannerViewId(R.id.appodealBannerViewRingtone);
				appodealAdView.setVisibility(View.VISIBLE);
		        Appodeal.initialize(Ringtone.this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
		        Appodeal.show(Ringtone.this, Appodeal.BANNER);
				appodealAdView.setBackgroundColor(Color.BLACK);
		        Log.d("AppBrain",adMobOrAppodealBanner);
		
			    // ABOVE is first set to 0, meaning no anchor, and then pointed at the Appodeal
			    // banner, so both views sit above the banner that is now visible.
			    buttonLayoutParams.addRule(RelativeLayout.ABOVE,0);
		      	buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRingtone);

			     listLayoutParams.addRule(RelativeLayout.ABOVE,0);
			     listLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRingtone);
			    
		         // Reassigning the changed params makes the views lay out again with the new
		         // anchors.
		         button.setLayoutParams(buttonLayoutParams);
		         listView.setLayoutParams(listLayoutParams);
        }

    });
    
    // equals is called on the inherited string, so a null value would throw here; any value other
    // than "admob" takes the Appodeal path.
    if (adMobOrAppodealBanner.equals("admob"))
    {
    	Log.d("AppBrain",adMobOrAppodealBanner);    	
        // Loading is asynchronous; a failure arrives later in onAdFailedToLoad above.
        adViewRing.loadAd(adRequest);
		adViewRing.setVisibility(View.VISIBLE);    
    }
    
    else 
    {	
	adViewRing.setVisibility(View.GONE);
    Appodeal.setBannerViewId(R.id.appodealBannerViewRingtone);
	appodealAdView.setVisibility(View.VISIBLE);
    Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
    Appodeal.show(this, Appodeal.BANNER);
	appodealAdView.setBackgroundColor(Color.BLACK);
       Log.d("AppBrain",adMobOrAppodealBanner);
     
       buttonLayoutParams.addRule(RelativeLayout.ABOVE,0);
       buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRingtone);

       listLayoutParams.addRule(RelativeLayout.ABOVE,0);
     listLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRingtone);
    
     button.setLayoutParams(buttonLayoutParams);
     listView.setLayoutParams(listLayoutParams);
     }
    
    // Registered for both branches, so it also catches an Appodeal failure after the AdMob
    // fallback.
    Appodeal.setBannerCallbacks(new BannerCallbacks() {
        @Override
        public void onBannerLoaded(int height, boolean isPrecache) {
            Log.d("AppoDeal", "Appodeal banner loaded");
        }

        @Override
        public void onBannerFailedToLoad() {
            Log.d("AppoDeal", "Appodeal failed to load banner");
            // Hides the banner and collapses its view so it takes no space.
            Appodeal.hide(Ringtone.this, Appodeal.BANNER);
			appodealAdView.setVisibility(View.GONE);
			Log.d("AppBrain",adMobOrAppodealBanner);
			
    	    // Clearing ABOVE drops the anchor to the banner that is now gone, and
    	    // ALIGN_PARENT_BOTTOM moves the button and list down to the edge of the parent.
    	    buttonLayoutParams.addRule(RelativeLayout.ABOVE,0);
     	    buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    	    listLayoutParams.addRule(RelativeLayout.ABOVE,0);
 	        listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 	        
     	    button.setLayoutParams(buttonLayoutParams);
     	    listView.setLayoutParams(listLayoutParams);
        }

        @Override
        public void onBannerShown() {
            Log.d("AppoDeal", "Appodeal banner shown");
        }

        @Override
        public void onBannerClicked() {
            Log.d("AppoDeal", "Appodeal banner clicked");
        }
    });
    

     
     
    // The order of this array defines each index used by the switch in the button handler. For
    // example, position 12 is shotgun_toast, which case 12 maps to R.raw.shotgunshot and the file
    // "s.mp3".
    String[] ringList = new String [] {getString(R.string.ak47_toast), getString(R.string.aug_toast), getString(R.string.barrett_toast),  getString(R.string.bomb_toast),  getString(R.string.deserteagle_toast),  getString(R.string.famas_toast), getString(R.string.g36c_toast), getString(R.string.laser_toast),  getString(R.string.m4a1_toast), getString(R.string.m60_toast), getString(R.string.minigun_toast), getString(R.string.mp5_toast),  getString(R.string.shotgun_toast), getString(R.string.ss2_toast), getString(R.string.aa12_toast), getString(R.string.rpg_toast), getString(R.string.mp7_toast),  getString(R.string.m32_toast)};
    
    // Copied into a list because ItemIdAdapter takes a List<String>.
    ArrayList<String> ringArray = new ArrayList<String>();
    for (int i = 0; i < ringList.length; i++)
    {
        ringArray.add(ringList[i]);
    }
    // The single-choice row layout together with CHOICE_MODE_SINGLE shows a checked mark on the
    // selected row.
    ItemIdAdapter adapter=new ItemIdAdapter (this, android.R.layout.simple_list_item_single_choice, ringArray);
    listView.setAdapter(adapter);
	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	   
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
           int position, long id) {
            // The position matches the index in ringList because the adapter keeps that order.
            ring = position;                               
        }
   }); 
      
    button.setOnClickListener(new View.OnClickListener() {            
      @Override
      public void onClick(View v)  {                        
         // Each case passes a raw resource id, a file base name and a title, which are the same
         // string here. The toast is shown only when setRingtone returns true; on false, break
         // exits without any message.
         switch(ring){
   	     
           case 0:  if (!setRingtone(R.raw.ak47ringtone, "a", "a")) break;
           Toast.makeText(getApplicationContext(), getToastString(R.string.ak47_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
           break;
           case 1:  if (!setRingtone(R.raw.augringtone, "au", "au")) break;
           Toast.makeText(getApplicationContext(), getToastString(R.string.aug_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 2:  if (!setRingtone(R.raw.barrettshot, "ba", "ba")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.barrett_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 3:  if (!setRingtone(R.raw.bombdrop, "bo", "bo")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.bomb_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 4:  if (!setRingtone(R.raw.deserteagleshot, "de", "de")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.deserteagle_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 5:  if (!setRingtone(R.raw.famasringtone, "fa", "fa")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.famas_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 6:  if (!setRingtone(R.raw.g36cringtone, "g", "g")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.g36c_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 7:  if (!setRingtone(R.raw.lasershotringtone, "l", "l")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.laser_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 8:  if (!setRingtone(R.raw.m4a1ringtone, "m", "m")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.m4a1_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 9:  if (!setRingtone(R.raw.m60ringtone, "mm", "mm")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.m60_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 10:  if (!setRingtone(R.raw.minigunringtone, "mi", "mi")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.minigun_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 11:  if (!setRingtone(R.raw.mp5ringtone, "mp", "mp")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.mp5_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 12:  if (!setRingtone(R.raw.shotgunshot, "s", "s")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.shotgun_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 13:  if (!setRingtone(R.raw.ss2ringtone, "ss", "ss")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.ss2_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 14:  if (!setRingtone(R.raw.aa12ringtone, "aa", "aa")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.aa12_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 15:  if (!setRingtone(R.raw.rpg72, "rp", "rp")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.rpg_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 16:  if (!setRingtone(R.raw.mp7ringtone, "m7", "m7")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.mp7_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	     case 17:  if (!setRingtone(R.raw.grenadelauncher, "32", "32")) break;
         Toast.makeText(getApplicationContext(), getToastString(R.string.m32_toast, R.string.ringtone_set), Toast.LENGTH_LONG).show(); 
   	     break;
   	        
         }
   	      
      }                                                                                                                                                               
    }); 
    
    }
    
    
    /**
     * Copies a raw sound to external storage as fileName plus ".mp3", registers it in MediaStore
     * as a ringtone and makes it the default phone ringtone. Returns false when the copy fails.
     */
    private boolean setRingtone(int ringtoneFileId, String fileName, String ringtoneTitle) {
        // Opens the packaged sound as a stream; the id comes from the switch in onCreate.
        InputStream fIn = getBaseContext().getResources().openRawResource(ringtoneFileId);    //Get InputStream for ring tone
        byte[] buffer = null;  

        try {
            // The whole resource is read into one buffer whose size comes from available(), using
            // a single read call.
            int size = fIn.available();   //Get size of buffer 
            buffer = new byte[size];  

            //read file to buffer
            fIn.read(buffer);   
            fIn.close();  
        }  

        catch(IOException e) {
            // A read error stops the whole operation, so the button handler shows no toast.
            return false;
        }
        
         //Write ring tone to SD card
        String root = Environment.getExternalStorageDirectory().getPath() + "/media/ringtone/";
        // For example, "s" becomes "s.mp3", which is written as root + "s.mp3" under the external
        // media/ringtone folder.
        fileName = fileName + ".mp3";    //Add .mp3 to file name
         //Ensure that the file path exists before writing the file to it
        if (!new File(root).exists())
        {
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // below throws FileNotFoundException and the method returns false.
            new File(root).mkdirs();
        }
               

            // try-with-resources closes the stream on both success and error paths.
            try (FileOutputStream save = new FileOutputStream(root + fileName)) {    //Write to SD Card
                save.write(buffer);
                save.flush();
            } 
            
            catch (FileNotFoundException e) {             //For FileNotFoundException
            	return false;
            } catch (IOException e) {
                return false;
            }

        sendBroadcast(
            new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                Uri.parse("file://" + root + fileName)
            )
         );
         File ringtoneFile = new File(root, fileName);      //Get file path of the actual location
          ContentValues values = new ContentValues();  
          // DATA holds the absolute path. That same path is used below to find and delete an older
          // row for this file.
          values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
             values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
             values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
             values.put(MediaStore.Audio.Media.ARTIST, "");
             values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
             values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
             values.put(MediaStore.Audio.Media.IS_ALARM, false);
             values.put(MediaStore.Audio.Media.IS_MUSIC, false);
     
             //Insert it into the database
             Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
          // Removes any earlier row for the same path before inserting, so choosing the same sound
          // again does not leave two entries. The path is wrapped in double quotes inside the
          // selection string.
          getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + ringtoneFile.getAbsolutePath() + "\"", null);
          
          
          // The Uri of the newly inserted row is what becomes the default phone ringtone.
          Uri newUri = this.getContentResolver().insert(uri, values);
          RingtoneManager.setActualDefaultRingtoneUri(
               this,
               RingtoneManager.TYPE_RINGTONE,
               newUri
          );        
            
          // The return value reflects only the read and write steps above.
          return true;
         }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu has no entries.
        return true;
    }
           
    /**
     * Gives each row an id equal to its first index in the original list, and hasStableIds tells
     * the ListView that these ids stay fixed.
     */
    private class ItemIdAdapter extends ArrayAdapter<String>
    {
        /**
         * Maps each label to its index; it is filled once in the constructor.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public ItemIdAdapter(Context context, int textViewResourceId, List<String> itemList)
        {
            super(context, textViewResourceId, itemList);
            for (int i = 0; i < itemList.size(); ++i) {
                // If two labels were the same, the later index would overwrite the earlier one,
                // and both rows would report that one id.
                mIdMap.put(itemList.get(i), i);
            }
        }

        @Override
        public long getItemId(int pos)
        {
            String item = getItem(pos);
            // Unboxes the stored index; each item comes from the constructor list, so the lookup
            // finds an entry.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds()
        {
           // Valid because an id depends only on the label, which never changes after
           // construction.
           return true;
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Resumes the Appodeal banner only once it has loaded.
    	if(Appodeal.isLoaded(Appodeal.BANNER)) { 
        Appodeal.onResume(this, Appodeal.BANNER);
       }
    
    }
    
    @Override
    public void onPause() {
      super.onPause();
    }
 
    @Override
    public void onStop() {
      super.onStop();
    }
    
    @Override
    
    public void onDestroy() {
        if (adViewRing != null) {
        	// Releases the AdMob view before the activity is torn down; the check covers a null
        	// view.
        	adViewRing.destroy();
        }
        super.onDestroy();
    }
}
