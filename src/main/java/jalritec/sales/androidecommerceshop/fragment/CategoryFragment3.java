/*
 * Fills its layout's linear_listview with a three-level expandable list for the user named in its
 * arguments. onCreateView rebuilds the list from a reply cached under prodCtgry in the
 * JalritecSales preferences. When that cache is empty and a network is available, it instead runs
 * HttpGetRequest2, which posts a storeProductList form off the main thread and passes the reply to
 * doRetnCallback back on it. doRetnCallback groups flat product rows by category, sub-category and
 * product name, then caches the reply once it parses. buildCategoryTree builds a similar tree from
 * id/under_id rows that loadCategoryList fetches through Volley.
 */
package jalritec.sales.androidecommerceshop.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jalritec.sales.androidecommerceshop.CategoryProductActivity;
import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.adapter.ProductCategoryAdapter;
import jalritec.sales.androidecommerceshop.entity.CategoryObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;
import jalritec.sales.androidecommerceshop.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment3 extends Fragment {

    private static final String TAG = CategoryFragment3.class.getSimpleName();
    /**
     * Made visible in onCreateView. It is hidden by doRetnCallback or buildCategoryTree after a
     * successful build, after a parse failure and on a null reply.
     */
    private ProgressBar progressBar;
    private RecyclerView categoriesRecyclerView;
    /**
     * Fetched from CustomApplication each time doLoadAllObjects runs; it is not created in this
     * class.
     */
    private Gson gson;
    /**
     * Root inflated in onCreateView, kept here and returned from it.
     */
    View view;
    /**
     * Both flags start false. With that value every sub-category and product panel is built hidden
     * until its parent row is tapped.
     */
    boolean isFirstViewClick = false;
   boolean isSecondViewClick = false;
    /**
     * Scratch copies of the last row built or tapped at each level. The build loops overwrite them
     * row by row. Each click handler reloads them from its own row's hidden TextViews before use,
     * so a tap never depends on values left over from building.
     */
    String isProdClick="";
    String isSecondProdClick="";
    String isThirdProdClick="";

    String prodCatId="0";
    String prodSecondCatId="0";
    String prodThirdCatId="0";

    String prodCatName="0";
    String prodSecondCatName="0";
    String prodThirdCatName="0";

    String id="0";
    /**
     * Assigned in onCreateView before any list is built. doRetnCallback uses it to write the
     * prodCtgry cache, so that method must not run before onCreateView.
     */
    SharedPreferences prefs;

    /**
     * Container for the top-level rows. Neither builder clears it first, so each builder must run
     * at most once per view, or every category would appear twice.
     */
    private LinearLayout mLinearListView;

    /**
     * Read from the arguments in onCreateView, then read again by HttpGetRequest2 on its
     * background thread to fill the request form.
     */
    private String userEmail;
    private String userMobile;
    private String userName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_category, container, false);
        getActivity().setTitle("Gheewala");

        mLinearListView = (LinearLayout)view.findViewById(R.id.linear_listview);


        // The fragment must be created with arguments; without a bundle the next line throws.
        Bundle arguments = getArguments();

        userEmail = arguments.getString("userEmail");
        userMobile = arguments.getString("userMobile");
        userName = arguments.getString("userName");

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        // The category list is cached; it is only fetched from the server when the cache is empty
        prefs =  this.getContext().getSharedPreferences("JalritecSales", Context.MODE_PRIVATE);
        // The empty default means nothing is cached yet. Any non-empty value is taken to be a
        // reply that an earlier build parsed and stored.
        String prodCtgry = prefs.getString("prodCtgry", "");

        // Only an empty cache leads to a fetch, and only when Helper reports a network. Otherwise
        // the no_internet message is shown and nothing is retried from here.
        if(prodCtgry.equals("")){

            if (!Helper.isNetworkAvailable(getActivity())) {
                Helper.displayErrorMessage(getActivity(), getString(R.string.no_internet));
            }else{
                loadProductList();
            }
        }else{

            // Building from the cache needs no network and runs synchronously before the view is
            // returned. progressBar, mLinearListView and prefs must therefore be assigned above
            // this call.
            doRetnCallback(prodCtgry);
        }


        return view;
    }

    /**
     * Starts the background fetch. The list arrives later, through onPostExecute calling
     * doRetnCallback, not through a return value.
     */
    private void loadProductList() {

        // The task takes its form values from the fragment's fields. Of this array doInBackground
        // reads only the first element, and its result never keeps that value.
        final String[] action = {"productList",userName,userEmail,userMobile};


        // A new task object is made for each fetch, because an AsyncTask instance can be executed
        // only once.
        HttpGetRequest2 productListRequest = new HttpGetRequest2();
        productListRequest.execute(action);

    }



    /**
     * Turns a flat JSONObject into an application/x-www-form-urlencoded body. It URL-encodes each
     * key and each value's toString() as UTF-8 and joins the pairs with '&' in the order keys()
     * yields them. The first flag puts '&' only between pairs, so an empty object gives an empty
     * string. Example: {"action":"storeProductList","loginid":"a b"} becomes
     * action=storeProductList&loginid=a+b, since URLEncoder writes a space as '+'.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            // The key was just returned by keys(), so get() finds it. Non-string values such as
            // numbers are sent as their text.
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }


    // Builds a three-level expandable list (category, sub-category, product) from the flat product rows
    void  doRetnCallback(String strResp){

        // A null reply comes from HttpGetRequest2 when connecting or reading fails. Nothing is
        // cached, so the next time this view is created with a network the fetch runs again.
        if (strResp == null) {
            progressBar.setVisibility(View.GONE);
            Helper.displayErrorMessage(getActivity(), "Products not loaded...");
            return;
        }

        try {

            // Any reply that is not a JSON array throws here and lands in the catch below. That
            // includes the "Exception: ..." text HttpGetRequest2 returns on other errors.
            JSONArray jArrayItem = new JSONArray(strResp);

            // Inflating needs a live context. This method runs on the main thread, called both
            // from onCreateView and from onPostExecute.
            LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);

            // Comma-delimited lists of names already added, used to skip duplicates: categories
            // over the whole list, sub-categories within their category, products within their
            // sub-category
            String catName = ",";
            String catSubName = ",";
            String catSubSubName = ",";

            for (int i = 0; i < jArrayItem.length(); i++) {

                JSONObject jRow = jArrayItem.getJSONObject(i);
                String custCatName =  jRow.getString("Category");
                // Example: with catName ",Ghee,Oil," a row whose Category is Oil finds ",Oil," and
                // is skipped. "Ghee Oil" finds no match and is appended, making ",Ghee,Oil,Ghee
                // Oil,". The surrounding commas stop one name from matching inside another.
                int in =  catName.indexOf("," + custCatName + ",");
                if(in >= 0){


                }else{

                    catName =catName + custCatName + ",";
                    catSubName = ",";
                    // row_first is inflated with no parent, so its root layout parameters are not
                    // applied. It joins mLinearListView only at the end of this block, after its
                    // panels are filled.
                    final View mView = mInflater.inflate(R.layout.row_first, null);

                    final TextView mTextViewName = (TextView) mView.findViewById(R.id.textViewName);
                    final TextView mTextViewId = (TextView) mView.findViewById(R.id.textViewId);
                    final TextView mTextViewSub = (TextView) mView.findViewById(R.id.textViewSub);
                    final TextView mTextisProd = (TextView) mView.findViewById(R.id.textIsProd);

                    final LinearLayout mLinear = (LinearLayout) mView.findViewById(R.id.linearFirst);
                    final ImageView image = (ImageView)mView.findViewById(R.id.imageFirstArrow);
                    final LinearLayout mLinearScroll = (LinearLayout) mView.findViewById(R.id.linear_scroll);

                    mTextViewName.setText(custCatName);
                    // The hidden textViewSub holds the row's open state as "YES" or "NO". It
                    // starts at "NO", matching the panel hidden just below.
                    mTextisProd.setText("NO");
                    mTextViewSub.setText("NO");



                    if(isFirstViewClick == false){
                        mLinearScroll.setVisibility(View.GONE);
                    }else{
                        mLinearScroll.setVisibility(View.VISIBLE);
                    }

                    // Each tap flips textViewSub and the sub-category panel together, so the
                    // stored state and the visibility stay in step. The handler reads only this
                    // row's own views, which it captured as final locals.
                    mLinear.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {


                            prodCatName =mTextViewName.getText().toString();
                            prodCatId = mTextViewId.getText().toString();
                            isProdClick = mTextisProd.getText().toString();

                            if(isProdClick.equals("YES")){

                            }

                            if(mTextViewSub.getText().toString().equals("NO")) {
                                mTextViewSub.setText("YES");
                                mLinearScroll.setVisibility(View.VISIBLE);
                            }else {
                                mTextViewSub.setText("NO");
                                mLinearScroll.setVisibility(View.GONE);
                            }

                        }
                    });


                    // Rescans the whole array for rows of this category. Rows need not be sorted,
                    // because grouping is by name, not by position.
                    for (int j = 0; j < jArrayItem.length(); j++) {


                        final JSONObject jRow2 = jArrayItem.getJSONObject(j);
                        String custCatName2 =  jRow2.getString("Category");
                        if(custCatName2.equals(custCatName)){
                            final String subCatId =  jRow2.getString("SubCategory");
                            // Example: rows Ghee/Cow and Oil/Cow each give a Cow row, one under
                            // Ghee and one under Oil, because catSubName was reset to "," when Oil
                            // began.
                            int in2 =  catSubName.indexOf("," + subCatId + ",");
                            if(in2 >= 0){


                            }else {
                                catSubName = catSubName + subCatId + ",";
                                catSubSubName = ",";


                                // row_second is added to its category's panel only at the end of
                                // this block, after all its product rows are in place.
                                final View mView2 = mInflater.inflate(R.layout.row_second, null);
                                final TextView mTextViewTitle = (TextView) mView2.findViewById(R.id.textViewTitle);
                                final TextView mTextView2Id = (TextView) mView2.findViewById(R.id.textView2Id);
                                final TextView mTextView2Sub = (TextView) mView2.findViewById(R.id.textView2Sub);
                                final TextView mTextis2Prod = (TextView) mView2.findViewById(R.id.text2IsProd);
                                final LinearLayout mLinear2 = (LinearLayout) mView2.findViewById(R.id.linearSecond);
                                final ImageView image2 = (ImageView) mView2.findViewById(R.id.imageSecondArrow);
                                final LinearLayout mLinearScrollThird = (LinearLayout) mView2.findViewById(R.id.linear_scroll_third);

                                final String catSub = subCatId;
                                mTextViewTitle.setText(catSub);
                                mTextis2Prod.setText("NO");
                                mTextView2Sub.setText("NO");
                                if (isSecondViewClick == false) {
                                    mLinearScrollThird.setVisibility(View.GONE);
                                } else {
                                    mLinearScrollThird.setVisibility(View.VISIBLE);
                                }
                                // Works like the category handler one level down, flipping
                                // textView2Sub and the product panel together.
                                mLinear2.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        prodSecondCatName =mTextViewTitle.getText().toString();
                                        prodSecondCatId = mTextView2Id.getText().toString();
                                        isSecondProdClick = mTextis2Prod.getText().toString();

                                        if(isSecondProdClick.equals("YES")){
                                        }

                                        if(mTextView2Sub.getText().toString().equals("NO")) {
                                            mTextView2Sub.setText("YES");
                                            mLinearScrollThird.setVisibility(View.VISIBLE);
                                        }else {
                                            mTextView2Sub.setText("NO");
                                            mLinearScrollThird.setVisibility(View.GONE);
                                        }
                                    }
                                });


                                for (int k = 0; k < jArrayItem.length(); k++) {


                                    final JSONObject jRow3 = jArrayItem.getJSONObject(k);
                                    String custCatName3 =  jRow3.getString("SubCategory");

                                    // A product belongs here only when both its SubCategory and
                                    // its Category match, since one sub-category name can occur
                                    // under several categories.
                                    if(custCatName3.equals(catSub) && jRow3.getString("Category").equals(custCatName)){

                                        final String subCatName3 =  jRow3.getString("Product");
                                        // Product names are de-duplicated within this sub-category
                                        // only, because catSubSubName was reset to "," when the
                                        // sub-category was added.
                                        int in3 = catSubSubName.indexOf("," + subCatName3 + ",");

                                        if(in3 >= 0){


                                        }else{
                                            catSubSubName = catSubSubName + subCatName3 + ",";

                                            final View mView3 = mInflater.inflate(R.layout.row_third, null);
                                            final TextView mTextViewItemName = (TextView)mView3.findViewById(R.id.textViewItemName);
                                            final TextView mTextView3Id = (TextView)mView3.findViewById(R.id.textView3Id);
                                            final TextView mTextis3Prod = (TextView)mView3.findViewById(R.id.text3IsProd);
                                            final TextView mTextView3Sub =(TextView)mView3.findViewById(R.id.textView3Sub);
                                            final TextView mTextView3Gson = (TextView)mView3.findViewById(R.id.text3ProdGson);
                                            final ImageView image3 = (ImageView)mView3.findViewById(R.id.imageThirdArrow);
                                            final LinearLayout mLinear3 = (LinearLayout)mView3.findViewById(R.id.linearThird);

                                            final String catSubSub = subCatName3;

                                            mTextViewItemName.setText(catSubSub);
                                            mTextis3Prod.setText("NO");
                                            mTextView3Sub.setText("NO");

                                            // The product row holds its items as a JSON string, which is passed on when clicked
                                            mLinear3.setOnClickListener(
                                                    new View.OnClickListener() {

                                                        public void onClick(View v) {
                                                            prodThirdCatName = mTextViewItemName.getText().toString();
                                                            prodThirdCatId = mTextView3Id.getText().toString();
                                                            isThirdProdClick = mTextis3Prod.getText().toString();

                                                            // The JSON is read from the row's hidden
                                                            // text3ProdGson view at tap time. It is filled
                                                            // further down, after this listener is attached but
                                                            // before the row is added to any panel.
                                                            String prodJson = mTextView3Gson.getText().toString();
                                                            Intent intent = new Intent(getActivity(), CategoryProductActivity.class);

                                                            // The product's variants go as one JSON array string
                                                            // under ALL_CATEGORY, with CATEGORY_NAME and
                                                            // CATEGORY_ID left empty.
                                                            intent.putExtra("ALL_CATEGORY", prodJson);
                                                            intent.putExtra("CATEGORY_NAME", "");
                                                            intent.putExtra("CATEGORY_ID", "");
                                                            startActivity(intent);
                                                        }
                                                    });


                                            // Collects every row with the same Category,
                                            // SubCategory and Product as one object each, so
                                            // several sizes or colours of one product end up in
                                            // one array. Each value goes through JSONObject.quote,
                                            // which adds the quotes and escapes special
                                            // characters, so every field, price and quantity
                                            // included, is a JSON string. Example: two matching
                                            // rows with sizes S and M give
                                            // [{"code2":…,"size":"S",…},{"code2":…,"size":"M",…}].
                                            String prodJson = "[";
                                            for (int l = 0; l < jArrayItem.length(); l++) {
                                                final JSONObject jRow4 = jArrayItem.getJSONObject(l);
                                                if(jRow4.getString("SubCategory").equals(catSub) && jRow4.getString("Category").equals(custCatName) && jRow4.getString("Product").equals(catSubSub))  {
                                                    // The comma goes before every object except the
                                                    // first, so an array with one match has none.
                                                    if(!prodJson.equals("[")){
                                                        prodJson = prodJson + ",";
                                                    }
                                                    prodJson = prodJson + "{";
                                                    prodJson = prodJson + "\"code2\":"+JSONObject.quote(jRow4.getString("prodCode"));
                                                    // name is the grouped product name, so it is the
                                                    // same in every object of the array.
                                                    prodJson = prodJson + ",\"name\":"+JSONObject.quote(catSubSub);
                                                    prodJson = prodJson + ",\"description\":"+JSONObject.quote(jRow4.getString("description"));
                                                    prodJson = prodJson + ",\"image\":"+JSONObject.quote(jRow4.getString("image_link4"));
                                                    prodJson = prodJson + ",\"price\":"+JSONObject.quote(jRow4.getString("price"));
                                                    prodJson = prodJson + ",\"color\":"+JSONObject.quote(jRow4.getString("color"));
                                                    prodJson = prodJson + ",\"size\":"+JSONObject.quote(jRow4.getString("size"));
                                                    prodJson = prodJson + ",\"quantity\":"+JSONObject.quote(jRow4.getString("quantity"));
                                                    prodJson = prodJson + ",\"status\":"+JSONObject.quote(jRow4.getString("status"));
                                                    prodJson = prodJson + "}";



                                                }


                                            }
                                            // The row that created this product always matches the
                                            // loop above, so the array is never empty.
                                            prodJson = prodJson + "]";
                                            mTextView3Gson.setText(prodJson);
                                            // The product row joins its sub-category's panel,
                                            // which stays hidden until that sub-category is
                                            // tapped.
                                            mLinearScrollThird.addView(mView3);
                                        }
                                    }
                                }



                                mLinearScroll.addView(mView2);
                            }
                        }
                    }

                    mLinearListView.addView(mView);
                }
            }

            // Cached only once the whole list is built, so a failed or malformed reply is
            // asked for again next time
            SharedPreferences.Editor editor = prefs.edit();
            // When the list came from the cache, this writes the same string back. Nothing in this
            // class removes prodCtgry, so once it is stored the list is not fetched again from
            // here.
            editor.putString("prodCtgry", strResp);
            // commit() writes to storage synchronously before returning, on the main thread.
            editor.commit();

        } catch (JSONException e) {
            // A row missing any key read above also throws here. Rows already added stay on
            // screen, and the reply is not cached.
            e.printStackTrace();
            Helper.displayErrorMessage(getActivity(), "Products not loaded...");
        }

        // Reached after both a full build and a parse failure. The null-reply path hides the bar
        // itself and returns early.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Posts to the fixed category endpoint through Volley and passes the reply body to
     * buildCategoryTree. Volley delivers both callbacks on the main thread, so views can be built
     * directly in them. A fresh RequestQueue is created on each call, and getParams below sends no
     * form fields.
     */
    private void loadCategoryList() {


        RequestQueue requestQueue = Volley.newRequestQueue(this.getContext());
        StringRequest categoryRequest = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10/nakodasales99/ecom/admin/category.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        buildCategoryTree(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error text is shown twice: once as a short toast and once in
                // showAlert's dialog.
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                showAlert(error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {

                return new HashMap<String, String>();
            }
        };

        requestQueue.add(categoryRequest);

    }

    // Builds the expandable list from category rows linked by "under_id" ("0" marks a top-level category)
    void  buildCategoryTree(String strResp){

        // Rows need id, name, image, isProd and under_id, read as strings. A missing key throws
        // and stops the build, leaving the rows added so far in place. Only three levels are
        // built, so rows whose under_id points to a third-level id are not shown.
        try {
            JSONArray jArrayItem = new JSONArray(strResp);

            LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < jArrayItem.length(); i++) {

                JSONObject jRow = jArrayItem.getJSONObject(i);

                // Example: rows {id 5, under_id 0}, {id 9, under_id 5} and {id 12, under_id 9}
                // become a category, its sub-category and a third-level entry under that.
                if(jRow.getString("under_id").equals("0")){

                    final View mView = mInflater.inflate(R.layout.row_first, null);

                    final TextView mTextViewName = (TextView) mView.findViewById(R.id.textViewName);
                    final TextView mTextViewId = (TextView) mView.findViewById(R.id.textViewId);
                    final TextView mTextViewSub = (TextView) mView.findViewById(R.id.textViewSub);
                    final TextView mTextisProd = (TextView) mView.findViewById(R.id.textIsProd);

                    final LinearLayout mLinear = (LinearLayout) mView.findViewById(R.id.linearFirst);
                    final ImageView image = (ImageView)mView.findViewById(R.id.imageFirstArrow);
                    final LinearLayout mLinearScroll = (LinearLayout) mView.findViewById(R.id.linear_scroll);

                    String catName =jRow.getString("name");
                    String catImage =jRow.getString("image");

                    // These values are copied into the row's hidden id and isProd views just
                    // below. The click handler reads them back from there.
                    isProdClick = jRow.getString("isProd");
                    prodCatId = jRow.getString("id");
                    prodCatName = jRow.getString("name");

                    mTextViewName.setText(catName);
                    mTextViewId.setText(prodCatId);
                    mTextisProd.setText(isProdClick);

                    // Picasso loads each image asynchronously, showing wait_load until it arrives.
                    // fit() waits until the ImageView has been measured, then centerCrop() fills
                    // it.
                    Picasso.get().load(catImage).fit().centerCrop().placeholder(R.drawable.wait_load).into(image);

                    if(isFirstViewClick == false){
                        mLinearScroll.setVisibility(View.GONE);
                    }else{
                        mLinearScroll.setVisibility(View.VISIBLE);
                    }

                    mLinear.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {


                            prodCatName =mTextViewName.getText().toString();
                            prodCatId = mTextViewId.getText().toString();
                            isProdClick = mTextisProd.getText().toString();

                            // A row flagged "YES" opens CategoryProductActivity for its own name
                            // and id. It still toggles its panel below, so one tap can both open
                            // products and expand the row.
                            if(isProdClick.equals("YES")){
                                Intent intent = new Intent(getActivity(), CategoryProductActivity.class);
                                intent.putExtra("CATEGORY_NAME", prodCatName);
                                intent.putExtra("CATEGORY_ID", prodCatId);
                                startActivity(intent);

                            }

                            if(mTextViewSub.getText().toString().equals("NO")) {
                                mTextViewSub.setText("YES");
                                mLinearScroll.setVisibility(View.VISIBLE);
                            }else {
                                mTextViewSub.setText("NO");
                                mLinearScroll.setVisibility(View.GONE);
                            }

                        }
                    });


                    // Second level: rows whose under_id equals this category's id, found by
                    // rescanning the whole array, so input order does not matter.
                    String catId =jRow.getString("id");
                    for (int j = 0; j < jArrayItem.length(); j++) {

                        final JSONObject jRow2 = jArrayItem.getJSONObject(j);

                        if(jRow2.getString("under_id").equals(catId)){

                            final View mView2 = mInflater.inflate(R.layout.row_second, null);
                            final TextView mTextViewTitle = (TextView) mView2.findViewById(R.id.textViewTitle);
                            final TextView mTextView2Id = (TextView) mView2.findViewById(R.id.textView2Id);
                            final TextView mTextView2Sub = (TextView) mView2.findViewById(R.id.textView2Sub);
                            final TextView mTextis2Prod = (TextView) mView2.findViewById(R.id.text2IsProd);
                            final LinearLayout mLinear2 = (LinearLayout) mView2.findViewById(R.id.linearSecond);
                            final ImageView image2 = (ImageView) mView2.findViewById(R.id.imageSecondArrow);
                            final LinearLayout mLinearScrollThird = (LinearLayout) mView2.findViewById(R.id.linear_scroll_third);

                            String image22 =jRow2.getString("image");
                            isSecondProdClick = jRow2.getString("isProd");
                            prodSecondCatId = jRow2.getString("id");
                            prodSecondCatName = jRow2.getString("name");

                            Picasso.get().load(image22).fit().centerCrop().placeholder(R.drawable.wait_load).into(image2);


                            mTextViewTitle.setText(jRow2.getString("name"));
                            mTextView2Id.setText(prodSecondCatId);
                            mTextis2Prod.setText(isSecondProdClick);

                            if (isSecondViewClick == false) {
                                mLinearScrollThird.setVisibility(View.GONE);
                            } else {
                                mLinearScrollThird.setVisibility(View.VISIBLE);
                            }
                            mLinear2.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    prodSecondCatName =mTextViewTitle.getText().toString();
                                    prodSecondCatId = mTextView2Id.getText().toString();
                                    isSecondProdClick = mTextis2Prod.getText().toString();

                                    // Same rule as the top level: "YES" opens the product screen,
                                    // and the panel still toggles.
                                    if(isSecondProdClick.equals("YES")){

                                        Intent intent = new Intent(getActivity(), CategoryProductActivity.class);
                                        intent.putExtra("CATEGORY_NAME", prodSecondCatName);
                                        intent.putExtra("CATEGORY_ID", prodSecondCatId);
                                        startActivity(intent);
                                    }

                                    if(mTextView2Sub.getText().toString().equals("NO")) {
                                        mTextView2Sub.setText("YES");
                                        mLinearScrollThird.setVisibility(View.VISIBLE);
                                    }else {
                                        mTextView2Sub.setText("NO");
                                        mLinearScrollThird.setVisibility(View.GONE);
                                    }
                                }
                            });

                            String jid =jRow2.getString("id");
                            for (int k = 0; k < jArrayItem.length(); k++) {

                                final JSONObject jRow3 = jArrayItem.getJSONObject(k);
                                String jid3 =jRow3.getString("under_id");
                                isThirdProdClick = jRow3.getString("isProd");
                                prodThirdCatId = jRow3.getString("id");
                                prodThirdCatName = jRow2.getString("name");


                                // Third level: rows under this sub-category. They get no nested
                                // panel, so a tap only opens the product screen, and only when the
                                // row's isProd is "YES".
                                if(jid3.equals(jid)){

                                    final View mView3 = mInflater.inflate(R.layout.row_third, null);
                                    final TextView mTextViewItemName = (TextView)mView3.findViewById(R.id.textViewItemName);
                                    final TextView mTextView3Id = (TextView)mView3.findViewById(R.id.textView3Id);
                                    final TextView mTextis3Prod = (TextView)mView3.findViewById(R.id.text3IsProd);
                                    final ImageView image3 = (ImageView)mView3.findViewById(R.id.imageThirdArrow);
                                    final LinearLayout mLinear3 = (LinearLayout)mView3.findViewById(R.id.linearThird);
                                    String catSubSub = jRow3.getString("name");

                                    String catSubImage = jRow3.getString("image");

                                    mTextViewItemName.setText(catSubSub);
                                    // prodThirdCatId and isThirdProdClick were set a few lines
                                    // above from this same row, jRow3.
                                    mTextView3Id.setText(prodThirdCatId);
                                    mTextis3Prod.setText(isThirdProdClick);

                                    Picasso.get().load(catSubImage).fit().centerCrop().placeholder(R.drawable.wait_load).into(image3);

                                    mLinear3.setOnClickListener(
                                            new View.OnClickListener() {

                                                public void onClick(View v) {
                                                    prodThirdCatName = mTextViewItemName.getText().toString();
                                                    prodThirdCatId = mTextView3Id.getText().toString();
                                                    isThirdProdClick = mTextis3Prod.getText().toString();

                                                    if(isThirdProdClick.equals("YES")){
                                                        Intent intent = new Intent(getActivity(), CategoryProductActivity.class);
                                                        intent.putExtra("CATEGORY_NAME", prodThirdCatName);
                                                        intent.putExtra("CATEGORY_ID", prodThirdCatId);
                                                        startActivity(intent);
                                                    }


                                                }
                                            });



                                    mLinearScrollThird.addView(mView3);
                                }
                            }

                            // The sub-category row is added after its third-level rows. Its panel
                            // stays hidden until it is tapped.
                            mLinearScroll.addView(mView2);
                        }
                    }

                    mLinearListView.addView(mView);
                }
            }




        } catch (JSONException e) {
            // Unlike doRetnCallback, a parse failure here shows no message; the progress bar is
            // still hidden below.
            e.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);

    }

    /**
     * Parses the reply with the application's Gson into CategoryObject entries and binds them to
     * categoriesRecyclerView through a ProductCategoryAdapter. An empty array shows "No category
     * found" instead.
     */
    void  doLoadAllObjects(String strResp){

        List<CategoryObject> categories = null;
        gson = ((CustomApplication) getContext().getApplicationContext()).getGsonObject();
        // Gson maps each array element onto a CategoryObject by field name.
        CategoryObject[] categoryObjects = gson.fromJson(strResp, CategoryObject[].class);

        try {
            Log.d(TAG,"counts "+categoryObjects.length);
            if (categoryObjects.length > 0) {
                categories=new ArrayList<>();

                for (int i = 0; i < categoryObjects.length; i++) {
                    categories.add(categoryObjects[i]);
                }
                ProductCategoryAdapter  categoryAdapter = new ProductCategoryAdapter(getActivity(), categories);
                categoriesRecyclerView.setAdapter(categoryAdapter);
            }
            else {
                Helper.displayErrorMessage(getActivity(),"No category found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows str in a dialog with a single Ok button that cancels it. setCancelable(true) also lets
     * the back key dismiss it.
     */
    void  showAlert(String str){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(str);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Fetches the product list off the main thread. doInBackground posts a URL-encoded form to the
     * server address held by CustomApplication. It returns the whole body, null on an I/O failure,
     * or "Exception: " plus the message on any other error. onPostExecute then runs on the main
     * thread. As an inner class it reads the fragment's user fields directly.
     */
    public class HttpGetRequest2 extends AsyncTask<String, Void, String> {

        public static final String REQUEST_METHOD = "GET";
        /**
         * Both timeouts are in milliseconds, 15 seconds each. A connect or read that takes longer
         * throws an IOException, so the result is null.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;
        @Override
        protected String doInBackground(String... params) {
            String ServerResponse="";
            String inputLine;
            String valueUrl = params[0];
            try{

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("action", "storeProductList");
                // JSONObject.put with a null value removes the key. A user field missing from the
                // arguments is therefore left out of the form.
                jsonParam.put("loginid", userName);
                jsonParam.put("loginpsw", userEmail);
                jsonParam.put("mobile", userMobile);

                // Encoded before connecting, so the body is ready to write as soon as the output
                // stream opens.
                String urlParams= getPostDataString(jsonParam);



                // getActivity() is called on the background thread. If the fragment has detached
                // it returns null, and the resulting exception becomes the "Exception: " result.
                String urlParam = ((CustomApplication) getActivity().getApplication()).getappSerVar();
                //Create a URL object holding our url

                try{

                    // A malformed address throws MalformedURLException, which is an IOException,
                    // so it also ends in a null result.
                    URL url = new URL(urlParam);

                    HttpURLConnection yc = (HttpURLConnection) url.openConnection();
                    yc.setRequestMethod("POST");
                    yc.setReadTimeout(READ_TIMEOUT);
                    yc.setConnectTimeout(CONNECTION_TIMEOUT);
                    // setDoOutput(true) must be set before connect(), or getOutputStream() below
                    // refuses to open.
                    yc.setDoOutput(true);
                    // Matches the form encoding that getPostDataString produces.
                    yc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    yc.connect();

                    OutputStream outputStream = yc.getOutputStream();
                    outputStream.write(urlParams.getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();

                    // For an HTTP error status, getInputStream() throws an IOException, so such
                    // replies also become null rather than the error body.
                    InputStreamReader streamReader = new InputStreamReader(yc.getInputStream());
                    //Create a new buffered reader and String Builder
                    BufferedReader reader = new BufferedReader(streamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    //Check if the line we are reading is not null
                    while((inputLine = reader.readLine()) != null){
                        // readLine() drops line breaks, so a multi-line body is joined into one
                        // string. Valid JSON cannot hold a raw line break inside a string, so the
                        // joined text stays parseable.
                        stringBuilder.append(inputLine);
                    }
                    //Close our InputStream and Buffered reader
                    reader.close();
                    streamReader.close();

                    //Set our result equal to our stringBuilder
                    ServerResponse = stringBuilder.toString();
                    valueUrl = ServerResponse;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null result is what doRetnCallback treats as a failed load.
                    valueUrl = null;

                }
                // Reached after both inner outcomes, so the result here is either the full body or
                // null.
                ServerResponse = valueUrl;
            }catch(Exception ex){
                // Any other exception becomes this text. doRetnCallback cannot parse it as an
                // array and reports a failed load.
                ServerResponse = "Exception: " +ex.getMessage();

            }


            return ServerResponse;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment that has left its screen has no view to fill
            if (isAdded()) {
                doRetnCallback(result);
            }
        }
    }

}
