/*
 * Implements a splash screen that opens FirebasePhoneActivity only after three separate
 * asynchronous tasks have each set a flag: the intro animation has finished, the installed version
 * has been checked, and the product catalogue has been loaded. onCreate starts loading the app
 * settings right away. 80 ms later it starts a one-shot frame animation, polls for its last frame,
 * and reads the catalogue from Firebase. The app settings come from the Firebase AppSettings node,
 * or from a socket-read fallback that writes them back to that node. Each path sets its own flag
 * and then calls openNextScreenWhenReady, which checks all three flags. When the installed version
 * is older than the remote one, a dialog sends the user to the store and the version flag stays
 * false.
 */
package jalritec.sales.androidecommerceshop;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrolio.gwala.rsslibrary.rssSocketRead;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import jalritec.sales.androidecommerceshop.model.appSettings;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;
    ImageView imageGWAnime;
    /**
     * appVer holds the remote version and PckgVer the installed versionName. checkVersion
     * overwrites both with their dotless display form.
     */
    String appVer = "";
    String appSer = "";
    String PckgVer = "";
    DatabaseReference appSettingsRef;
    private AnimationDrawable frameAnimation;
    /**
     * Filled only by listAllImages, in the order the asset list returns.
     */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>(88);
    /**
     * Delay in milliseconds before the next doLoadImages step. The first step waits 100 ms, and
     * later steps wait 50 ms because each step sets 50 before it reschedules.
     */
    int animDur=100;
    int imPos=0;
    /**
     * These are the three gate flags, each set by a different asynchronous path.
     * openNextScreenWhenReady proceeds only when all three are true.
     */
    boolean animationDone=false;
    boolean versionChecked=false;
    boolean catalogueLoaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        imageGWAnime = (ImageView) findViewById(R.id.imageGWAnime);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // The settings load starts before the animation, so the version check runs alongside it.
        userAppVerLoad();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageGWAnime.setBackgroundResource(R.drawable.zframe_animation_list);
                frameAnimation = (AnimationDrawable) imageGWAnime.getBackground();
                // One-shot mode makes the drawable stop on its last frame, which is the state
                // checkIfAnimationDone waits for.
                frameAnimation.setOneShot(true); // disable looping
                frameAnimation.start();
                checkIfAnimationDone();
                doLoadProdCtgry();
            }
        }, 80);

        Button startApp = (Button) findViewById(R.id.start_app);
        startApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    };

    /**
     * Decodes every file under the gwimg assets into mBitmaps and then plays them backwards
     * through doLoadImages. An IOException is swallowed, so playback never starts and this path
     * never sets animationDone.
     */
    public void listAllImages() {
        AssetManager mgr = getAssets();
        try {
            String[] list = mgr.list("gwimg");
            for (int ii = 0; ii < list.length; ii++) {
                Bitmap drawable = BitmapFactory.decodeStream(mgr.open("gwimg/" + list[ii]));
                mBitmaps.add(drawable);
            }
            imPos=list.length-1;
            doLoadImages();
        } catch (IOException e) { }
    }

    /**
     * Polls every 300 ms (30 * 10) with no limit until the animation shows its last frame, then
     * marks the animation done.
     */
    private void checkIfAnimationDone() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // This compares the current frame with the last frame drawable by identity, not by
                // content.
                if (frameAnimation.getCurrent() == frameAnimation.getFrame(frameAnimation.getNumberOfFrames() - 1)) {
                    animationDone=true;
                    openNextScreenWhenReady();
                } else {
                    checkIfAnimationDone();
                }
            }
        }, 30 * 10);
    }

    /**
     * Steps backwards through mBitmaps, one image per run. With 5 images, imPos starts at 4: the
     * steps show 4, 3 and 2, then the final run shows index 1 and resets imPos to 4. Index 0 is
     * never shown.
     */
    void doLoadImages(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(imPos>0) imageGWAnime.setImageBitmap(mBitmaps.get(imPos));
                animDur = 50;
                if(imPos>2){
                    imPos--;
                    doLoadImages();
                }else{
                    imageGWAnime.setImageBitmap(mBitmaps.get(1));
                    imPos=mBitmaps.size()-1;
                    // Reaching the end of the bitmap playback counts as the animation being done,
                    // just as the frame animation's last frame does.
                    animationDone=true;
                    openNextScreenWhenReady();
                }
                if(imPos<=2) animDur = 70;
            }
        }, animDur);
    }

    /**
     * Each of the three completion paths calls this, so whichever finishes last starts the next
     * screen. This activity is not finished here.
     */
    void openNextScreenWhenReady(){
        if(animationDone && versionChecked && catalogueLoaded){
            Intent myIntent = new Intent(IntroActivity.this, FirebasePhoneActivity.class);
            startActivity(myIntent);
        }
    }

    /**
     * Reads the AppSettings node once and takes appSer and appVer from its children as strings.
     */
    private void userAppVerLoad()
    {
        appSettingsRef = FirebaseDatabase.getInstance().getReference("AppSettings");
        appSettingsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty AppSettings node falls back to userAppVerLoadFromServer, which fetches
                // the values another way and writes them back here.
                if (dataSnapshot.getValue() != null) {
                    appSer=dataSnapshot.child("appSer").getValue().toString();
                    appVer=dataSnapshot.child("appVer").getValue().toString();
                    // The serving address is saved in the JalritecSalesCRM preferences file, while
                    // the catalogue goes to JalritecSales, so readers must use the matching file
                    // name.
                    SharedPreferences appPref = getSharedPreferences("JalritecSalesCRM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor appPrefEdit = appPref.edit();
                    appPrefEdit.putString("appSer", appSer); // Saving string
                    // commit writes synchronously, so the value is on disk before the version
                    // check.
                    appPrefEdit.commit();
                    ((CustomApplication) getApplication()).setappSerVar(appSer);
                    // If the package is not found, PckgVer stays "" and checkVersion still runs.
                    // compareVersions("", "1.2") gives 0 against 1, which shows the update dialog.
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                        PckgVer = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    checkVersion();
                }
                else
                {
                    userAppVerLoadFromServer();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A refused read takes the same fallback as an empty node.
                Log.w("FbDb", "onCancelled", databaseError.toException());
                userAppVerLoadFromServer();
            }
        });
    }

    /**
     * Fetches appVer and appSer through the socket reader, using the listed item names. It then
     * stores them in Firebase, the preferences and the application object, just as the database
     * path does.
     */
    private void userAppVerLoadFromServer()
    {
        String subItm[] = {
                "userAppVer",
                "userNm",
                "userPs",
                "mobileNum",
                "selectedItem",
        };
        rssSocketRead socketRead = new rssSocketRead(IntroActivity.this, subItm);
        socketRead.setCustomObjectListener(new rssSocketRead.MyCustomObjectListener() {
            @Override
            public void onObjectReady(String title) {
            }
            @Override
            public void onDataLoaded(String onResult) {
                try {
                    // getString throws JSONException when either key is missing, which leads to
                    // the message dialog below.
                    JSONObject jsonObject = new JSONObject(onResult);
                    appVer=jsonObject.getString("appVer");
                    appSer=jsonObject.getString("appSer");
                    appSettings appObj1 = new appSettings(appVer,appSer);
                    // Writing the values back lets the next launch read them straight from
                    // AppSettings.
                    appSettingsRef.setValue(appObj1);
                    SharedPreferences appPref = getSharedPreferences("JalritecSalesCRM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor appPrefEdit = appPref.edit();
                    appPrefEdit.putString("appSer", appSer); // Saving string
                    appPrefEdit.commit();
                    ((CustomApplication) getApplication()).setappSerVar(appSer);
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                        PckgVer = pInfo.versionName;
                        // Runs the version check only if the package info was found. A JSON error
                        // skips it too, so versionChecked stays false and the user is told.
                        checkVersion();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Helper.showMessageDialog(IntroActivity.this, "App settings not loaded...");
                }
            }
        });
    }

    void checkVersion(){
        // Versions are compared part by part before the dots are removed for the message, so
        // "1.3.5" passes against "1.2.10".
        boolean upToDate = compareVersions(PckgVer, appVer) >= 0;
        PckgVer=PckgVer.replace(".","");
        appVer=appVer.replace(".","");
        if(upToDate){
            versionChecked=true;
            openNextScreenWhenReady();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Update Application \nVersion: "+PckgVer+"\nNew version : "+appVer);
            // The null listener is replaced in onShow, so OK opens the store before it dismisses
            // the dialog.
            builder.setPositiveButton("OK",null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String appPackageName = getApplicationContext().getPackageName();
                            try {
                                // Tries the market scheme first. If no app handles it,
                                // ActivityNotFoundException falls back to the web page for the
                                // same package id.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". A missing part
     * counts as 0, and a part counts by its leading digits, so "5-beta" is 5 and "beta" is 0.
     */
    static int compareVersions(String installed, String remote) {
        // The dot is escaped because split takes a regex. "2.0" against "2" compares 2 with 2,
        // then 0 with the missing part counted as 0, so it returns 0.
        String[] a = installed.split("\\."), b = remote.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0, y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                // The result is negative when the installed version is older, which is the case
                // that shows the dialog.
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Drops everything from the first non-digit: " 12rc3 " is trimmed to "12rc3" and reduced
        // to "12". A digit run too long for a long makes Long.parseLong throw
        // NumberFormatException.
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Reads the whole prodCtgryStore node once and saves its value's toString under prodCtgry. An
     * empty node saves "", which replaces any cached catalogue.
     */
    void doLoadProdCtgry(){
        DatabaseReference prodCtgryRef = FirebaseDatabase.getInstance().getReference("prodCtgryStore");
        prodCtgryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String prodCtgry="";
                if (dataSnapshot.getValue() != null) {
                    prodCtgry=dataSnapshot.getValue().toString();
                }
                doLoadLogString(prodCtgry);
                SharedPreferences appPref = getSharedPreferences("JalritecSales", Context.MODE_PRIVATE);
                SharedPreferences.Editor appPrefEdit = appPref.edit();
                appPrefEdit.putString("prodCtgry", prodCtgry); // Saving string
                appPrefEdit.commit();
                catalogueLoaded=true;
                openNextScreenWhenReady();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A refused read opens the gate as a missing node does. The catalogue cached
                // before stays, and Home asks the store server when none is cached.
                Log.w("FbDb", "onCancelled", databaseError.toException());
                catalogueLoaded=true;
                openNextScreenWhenReady();
            }
        });
    }

    void doLoadProdCtgry33(){
    }

    /**
     * The four strings reach doInBackground as params, but it builds its query from fixed fields
     * instead.
     */
    private void loadProductList() {
        String subItm1 = "productList";
        String subItm2 = "";
        String subItm3 = "";
        String subItm4 = "";
        HttpGetRequest2 productListRequest = new HttpGetRequest2();
        productListRequest.execute(subItm1,subItm2,subItm3,subItm4);
    }

    /**
     * Runs the request off the main thread and hands the body to doRetnCallback on the main
     * thread. As an inner class, it reads the activity's appSer as the base address.
     */
    public class HttpGetRequest2 extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("action", "storeProductList");
                postDataParams.put("loginid", "");
                postDataParams.put("loginpsw", "");
                postDataParams.put("mobile", "");

                // Encodes the four fields as key=value pairs joined by &, for example
                // action=storeProductList with the other three left empty.
                String stringUrl = getPostDataString(postDataParams);
                stringUrl = appSer + "?" + stringUrl;
                String result;
                String inputLine;

                try {
                    URL myUrl = new URL(stringUrl);
                    HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                    // The parameters travel in the URL, and no request body is written.
                    connection.setRequestMethod("POST");
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    connection.connect();
                    InputStreamReader streamReader = new
                            InputStreamReader(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(streamReader);
                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine drops line breaks, so the lines of the body are joined without
                    // separators.
                    while ((inputLine = reader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                    // Close our InputStream and Buffered reader
                    reader.close();
                    streamReader.close();
                    // Set our result equal to our stringBuilder
                    result = stringBuilder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure yields null, and any other exception yields text starting
                    // with "Exception: ". Both are passed to doRetnCallback as the result.
                    result = null;
                }
                return result;
            }
            catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            doRetnCallback(result);
        }
    }

    /**
     * Builds a URL-encoded query from every key of params. For example, key "a b" with value "x&y"
     * becomes a+b=x%26y.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Saves the response under the same prodCtgry key and preferences file as doLoadProdCtgry, so
     * either path fills the same cache and opens the catalogue gate.
     */
    void doRetnCallback(String result1){
        SharedPreferences appPref = getSharedPreferences("JalritecSales", Context.MODE_PRIVATE);
        SharedPreferences.Editor appPrefEdit = appPref.edit();
        appPrefEdit.putString("prodCtgry", result1); // Saving string
        appPrefEdit.commit();
        doLoadLogString(result1);
        catalogueLoaded=true;
        openNextScreenWhenReady();
    }

    // Logs the string in chunks of 1000 characters
    void doLoadLogString(String lgStr){
        // The loop runs length/1000 + 1 times. For 2500 characters it logs 0–1000, 1000–2000 and
        // 2000–2500. At exactly 2000 characters the last chunk is empty, and an empty string logs
        // one empty chunk.
        for(int i=0;i<=lgStr.length()/1000;i++){
            // The end index is clipped to the length, so the last chunk can be shorter than 1000.
            String tmpSb=lgStr.substring(i*1000, (i+1)*1000> lgStr.length() ? lgStr.length() : (i+1)*1000);
            Log.v("prodCtgry=",tmpSb);
        }
    }

}
