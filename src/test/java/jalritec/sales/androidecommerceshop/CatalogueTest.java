/*
 * Drives the shop's catalogue and cart screens under Robolectric: the Home tree built from the
 * category list cached in the "JalritecSales" preferences or fetched from the store server, the
 * product list and details screens, the cart with its totals, checkout routing and two category
 * adapters. Before each test, setUp resets shared test state, signs a user in, points the
 * application at the test store server and empties the cart. Screens hand data on through intents,
 * which the activity shadow records instead of launching. Results are read back from views, the
 * cached preferences and the cart JSON the application holds.
 */
package jalritec.sales.androidecommerceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jalritec.sales.androidecommerceshop.adapter.ProductCategoryAdapter;
import jalritec.sales.androidecommerceshop.adapter.horzCtgryAdapter;
import jalritec.sales.androidecommerceshop.entity.CartObject;
import jalritec.sales.androidecommerceshop.entity.CategoryObject;
import jalritec.sales.androidecommerceshop.utils.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The running application, kept so tests can change the server address, the cart JSON and the
     * preferences that activities read when they start.
     */
    private CustomApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        app = (CustomApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // Every activity built later asks this address for the catalogue; tests that need a broken
        // or slow server override it after setUp.
        app.setappSerVar(TestSupport.store.storeUrl());
        // Empties the cart so items from one test never reach another test's badge or cart screen.
        app.getShared().updateCartItems("");
    }

    /**
     * Stores the catalogue under "prodCtgry", the key Home reads on start. commit() writes
     * synchronously, so the value is in place before the activity is built. An empty text makes
     * Home fetch from the server instead, as the second test shows.
     */
    private void cacheCatalogue(String text) {
        app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).edit().putString("prodCtgry", text).commit();
    }

    /**
     * Finds a tree row by its title. Each row is a ViewGroup whose first child is a header group
     * holding the title TextView at index 1. Children that are not ViewGroups are skipped, the
     * first matching title wins, and a missing name fails the test rather than returning null.
     */
    private static View rowNamed(ViewGroup parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            if (row instanceof ViewGroup) {
                TextView title = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1);
                if (title.getText().toString().equals(name)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void homeTreeExpandsCollapsesAndOpensTheProductsOfARow() throws Exception {
        cacheCatalogue(TestSupport.catalogue());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The condition never holds, so this only lets 100 ms pass for Home to build its tree
        // before it is read.
        TestSupport.waitFor(() -> false, 100);
        LinearLayout tree = (LinearLayout) shop.findViewById(R.id.linear_listview);
        // The test catalogue has two top-level categories.
        assertEquals(2, tree.getChildCount());
        View ghee = rowNamed(tree, "Ghee");
        View subRows = ghee.findViewById(R.id.linear_scroll);
        // Sub-rows start collapsed. The header click toggles them, so the second click further
        // down collapses them again.
        assertEquals(View.GONE, subRows.getVisibility());
        ghee.findViewById(R.id.linearFirst).performClick();
        assertEquals(View.VISIBLE, subRows.getVisibility());
        View cowGhee = rowNamed((ViewGroup) subRows, "Cow Ghee");
        cowGhee.findViewById(R.id.linearSecond).performClick();
        // A second-level click opens the product rows beneath it, while a third-level click starts
        // a screen instead.
        assertEquals(View.VISIBLE, cowGhee.findViewById(R.id.linear_scroll_third).getVisibility());
        cowGhee.findViewById(R.id.linearThird).performClick();
        // getNextStartedActivity removes the recorded intent, so each later call sees only newer
        // launches.
        Intent products = shadowOf(shop).getNextStartedActivity();
        assertEquals(CategoryProductActivity.class.getName(), products.getComponent().getClassName());
        // ALL_CATEGORY is a JSON array of the products under Ghee > Cow Ghee, each carrying its
        // product code as code2, in catalogue order.
        JSONArray rows = new JSONArray(products.getStringExtra("ALL_CATEGORY"));
        assertEquals(2, rows.length());
        assertEquals("G001", rows.getJSONObject(0).getString("code2"));
        assertEquals("G002", rows.getJSONObject(1).getString("code2"));
        ghee.findViewById(R.id.linearFirst).performClick();
        assertEquals(View.GONE, subRows.getVisibility());
    }

    @Test
    public void withNoCachedCatalogueHomeAsksTheStoreServerAndCachesIt() throws Exception {
        // An empty cache forces Home to ask the store server.
        cacheCatalogue("");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        LinearLayout tree = (LinearLayout) shop.findViewById(R.id.linear_listview);
        // Waits up to 5 s for the reply to fill the tree with both categories.
        assertTrue(TestSupport.waitFor(() -> tree.getChildCount() == 2, 5000));
        String cached = shop.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).getString("prodCtgry", "");
        // Both sides are parsed and re-serialised, so the comparison ignores formatting and checks
        // only that the cached rows match what the server sent.
        assertEquals(new JSONArray(TestSupport.catalogue()).toString(), new JSONArray(cached).toString());
    }

    /** A catalogue row as the store server sends it. */
    private static JSONObject row(String category, String sub, String product, String code, String description) throws JSONException {
        // Only the tree path, product code and description vary between rows. Price, size,
        // quantity and stock are fixed, so the code alone tells rows apart.
        return new JSONObject().put("Category", category).put("SubCategory", sub).put("Product", product).put("prodCode", code)
                .put("description", description).put("image_link4", "").put("price", "100").put("color", "").put("size", "1")
                .put("quantity", "5").put("status", "In stock").put("prod_offers", "");
    }

    /** Taps a product row of Home and gives the intent it starts. */
    private static Intent open(ShopActivity shop, String category, String sub, String product) {
        // No expanding click is made first, because performClick runs the listener even while the
        // nested rows are hidden.
        ViewGroup subs = (ViewGroup) rowNamed((ViewGroup) shop.findViewById(R.id.linear_listview), category).findViewById(R.id.linear_scroll);
        View row = rowNamed((ViewGroup) rowNamed(subs, sub).findViewById(R.id.linear_scroll_third), product);
        row.findViewById(R.id.linearThird).performClick();
        // Because the recorded intent is removed here, several calls to open in a row each return
        // the intent their own click started.
        return shadowOf(shop).getNextStartedActivity();
    }

    /** Names that repeat under other parents show under each; a description's quote, backslash and line break reach the details. */
    @Test
    public void treeShowsRepeatedNamesUnderEachParentAndHandsTextOnAsTyped() throws Exception {
        // A double quote, a backslash and a line break all need escaping in JSON, so they test
        // that the text survives the cache, the intent and the details screen.
        String description = "The \"best\" ghee \\ jar\nfresh";
        // Jar repeats under every parent, and Cow Ghee sits under both Ghee and Sweets. A tree
        // keyed by name alone would merge these rows, while the asserts expect S1 from Sweets and
        // G2 from Ghee > Desi.
        cacheCatalogue(new JSONArray().put(row("Ghee", "Cow Ghee", "Jar", "G1", description)).put(row("Ghee", "Desi", "Jar", "G2", ""))
                .put(row("Sweets", "Cow Ghee", "Jar", "S1", "")).toString());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TestSupport.waitFor(() -> false, 100);
        assertEquals("S1", new JSONArray(open(shop, "Sweets", "Cow Ghee", "Jar").getStringExtra("ALL_CATEGORY")).getJSONObject(0).getString("code2"));
        assertEquals("G2", new JSONArray(open(shop, "Ghee", "Desi", "Jar").getStringExtra("ALL_CATEGORY")).getJSONObject(0).getString("code2"));

        // The intent from Ghee > Cow Ghee > Jar feeds a real product list, whose only row is G1
        // with the special description.
        Activity products = Robolectric.buildActivity(CategoryProductActivity.class, open(shop, "Ghee", "Cow Ghee", "Jar")).setup().get();
        RecyclerView list = (RecyclerView) products.findViewById(R.id.product_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0, 1000);
        list.getChildAt(0).performClick();
        assertEquals(description, TestSupport.text(TestSupport.next(products, 1000), R.id.product_description));
    }

    @Test
    public void aMalformedReplyIsNotCachedAndIsAskedForAgain() throws Exception {
        cacheCatalogue("");
        // This address answers with something that is not a catalogue, so parsing the reply fails.
        app.setappSerVar(TestSupport.store.pincodeUrl());
        ShopActivity first = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The progress bar going away marks that the request has finished.
        assertTrue(TestSupport.waitFor(() -> first.findViewById(R.id.progressbar).getVisibility() == View.GONE, 5000));
        assertEquals("", app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).getString("prodCtgry", ""));
        app.setappSerVar(TestSupport.store.storeUrl());
        // A second Home, now pointed at the right server, fetches again and fills the tree, so the
        // failed reply left no cached value behind.
        ShopActivity second = Robolectric.buildActivity(ShopActivity.class).setup().get();
        LinearLayout tree = (LinearLayout) second.findViewById(R.id.linear_listview);
        assertTrue(TestSupport.waitFor(() -> tree.getChildCount() == 2, 5000));
    }

    /** Home closed while the store server is still answering: the late reply is dropped and nothing crashes. */
    @Test
    public void homeClosedBeforeTheCatalogueArrivesDropsIt() throws Exception {
        cacheCatalogue("");
        // The two latches order the threads. The server releases arrived once the request is in,
        // and the test releases closed only after Home is destroyed, so the reply is sent to a
        // closed screen.
        CountDownLatch arrived = new CountDownLatch(1), closed = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/store", exchange -> {
            exchange.getRequestBody().readAllBytes();
            arrived.countDown();
            try {
                // The wait is capped at 5 s, so a failing test cannot hold the server thread
                // forever; the reply is still sent after a timeout.
                closed.await(5, TimeUnit.SECONDS);
                byte[] body = TestSupport.catalogue().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so other failures are wrapped.
                throw new IOException(e);
            } finally {
                // Closing in finally ends the exchange even when writing fails, so the client is
                // not left waiting.
                exchange.close();
            }
        });
        slow.start();
        try {
            app.setappSerVar("http://127.0.0.1:" + slow.getAddress().getPort() + "/store");
            ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
            assertTrue(arrived.await(5, TimeUnit.SECONDS));
            // The full pause, stop and destroy sequence runs before the latch lets the reply go.
            controller.pause().stop().destroy();
            closed.countDown();
            // Gives the late reply 500 ms to arrive; the cache must still be empty afterwards.
            TestSupport.waitFor(() -> false, 500);
            assertEquals("", app.getSharedPreferences("JalritecSales", Context.MODE_PRIVATE).getString("prodCtgry", ""));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            slow.stop(0);
        }
    }

    /** Products of the Cow Ghee row -> details of G001 -> two in the cart with the row's offers. */
    @Test
    public void productListDetailsAndAddToCart() throws Exception {
        cacheCatalogue(TestSupport.catalogue());
        // A hand-built list holding one product at 350. It has no offers field, yet the details
        // screen and the cart later show two offer lines.
        String allCategory = "[{\"code2\":\"G001\",\"name\":\"Cow Ghee\",\"description\":\"500 ml jar\",\"image\":\"\","
                + "\"price\":\"350\",\"color\":\"Gold\",\"size\":\"500\",\"quantity\":\"50\",\"status\":\"In stock\"}]";
        Activity list = Robolectric.buildActivity(CategoryProductActivity.class,
                new Intent().putExtra("ALL_CATEGORY", allCategory)).setup().get();
        RecyclerView products = (RecyclerView) list.findViewById(R.id.product_list);
        TestSupport.waitFor(() -> products.getChildCount() > 0, 1000);
        View row = products.getChildAt(0);
        assertEquals("G001", ((TextView) row.findViewById(R.id.cap_code)).getText().toString());
        // The price shows the rupee sign, a space and the value as given, with no decimals added.
        assertEquals("\u20B9 350", ((TextView) row.findViewById(R.id.cap_price)).getText().toString());
        assertEquals("In stock", ((TextView) row.findViewById(R.id.cap_in_stock)).getText().toString());
        row.performClick();
        Activity details = TestSupport.next(list, 1000);
        assertTrue(details instanceof ProductDetailsActivity);
        assertEquals("Free 50 ml pack\nFree recipe book", ((TextView) details.findViewById(R.id.product_offers)).getText().toString());
        ((EditText) details.findViewById(R.id.product_quantity)).setText("2");
        details.findViewById(R.id.add_to_cart).performClick();
        assertTrue(TestSupport.next(details, 1000) instanceof CartActivity);
        // The cart is a JSON array in shared storage, read with the application's Gson into
        // CartObject entries.
        CartObject[] cart = app.getGsonObject().fromJson(app.getShared().getCartItems(), CartObject[].class);
        assertEquals(1, cart.length);
        assertEquals(2, cart[0].getQuantity());
        assertEquals(350f, cart[0].getPrice(), 0);
        assertEquals("Free 50 ml pack\nFree recipe book", cart[0].getProdOffers());
    }

    /** Two products added from Home: back on the shop, the toolbar's cart badge counts them and opens the cart. */
    @Test
    public void shopCartBadgeCountsWhatHomeAddedAndOpensTheCart() throws Exception {
        cacheCatalogue(TestSupport.catalogue());
        // The controller is kept so Home can be paused and resumed around each trip to the other
        // screens.
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
        ShopActivity shop = controller.get();
        TestSupport.waitFor(() -> false, 100);
        // The badge is the action view of the toolbar's first menu item, and its text has the form
        // "Cart N".
        TextView badge = (TextView) ((Toolbar) shop.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView();
        assertEquals("Cart 0", badge.getText().toString());
        View ghee = rowNamed((LinearLayout) shop.findViewById(R.id.linear_listview), "Ghee");
        ghee.findViewById(R.id.linearFirst).performClick();
        View cowGhee = rowNamed((ViewGroup) ghee.findViewById(R.id.linear_scroll), "Cow Ghee");
        cowGhee.findViewById(R.id.linearSecond).performClick();
        // Each round taps product row i of the list, G001 first and then G002, so two different
        // products are added.
        for (int i = 0; i < 2; i++) {
            cowGhee.findViewById(R.id.linearThird).performClick();
            // Pausing Home while the other screens run and resuming it afterwards mirrors leaving
            // and returning. The badge must show the new count once the last resume has run.
            controller.pause();
            Activity products = TestSupport.next(shop, 1000);
            ((RecyclerView) products.findViewById(R.id.product_list)).getChildAt(i).performClick();
            Activity details = TestSupport.next(products, 1000);
            details.findViewById(R.id.add_to_cart).performClick();
            // Takes the cart screen that adding starts, so the next round starts from a clean
            // record.
            TestSupport.next(details, 1000);
            controller.resume();
        }
        assertEquals("Cart 2", badge.getText().toString());
        assertTrue(badge.isShown());
        badge.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The cart JSON is stored before CartActivity is built, so the screen reads it on create. The
     * 50 ms wait lets the list lay out its rows.
     */
    private CartActivity cartWith(CartObject... items) throws InterruptedException {
        app.getShared().updateCartItems(app.getGsonObject().toJson(Arrays.asList(items)));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        TestSupport.waitFor(() -> false, 50);
        return cart;
    }

    private static CartObject item(String code, float price, int quantity) {
        // Only code, price and quantity vary between items; every other constructor value is
        // fixed.
        return new CartObject(0, code, "Cow Ghee", "500 ml jar", "", price, quantity, 500, "9876543210", "", "", "50");
    }

    /** A finger's touch at the centre of the word drawn on the control. */
    private static void tapWordOn(Activity screen, View control) throws InterruptedException {
        // The tap aims at the control parent's child at index 1, not at the control itself. Its
        // centre is the window position plus half the size, for example a word drawn at x 100 and
        // 40 wide gives x 120.
        View word = ((ViewGroup) control.getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap. Sending it through the
        // decor view lets normal touch dispatch choose the target.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor(() -> false, 50);
    }

    @Test
    public void cartQuantityChangesAndRemoveKeepTheTotal() throws Exception {
        CartActivity cart = cartWith(item("G001", 350, 2), item("S001", 180, 1));
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.cart_list);
        // 2 × 350 + 1 × 180 = 880.
        assertEquals("Total: \u20B9 880.00", TestSupport.text(cart, R.id.cart_total));
        tapWordOn(cart, rows.getChildAt(0).findViewById(R.id.plus_button));
        // Plus on the first row makes 3 × 350 = 1050, so the total becomes 1050 + 180 = 1230.
        assertEquals("Total: \u20B9 1230.00", TestSupport.text(cart, R.id.cart_total));
        assertEquals("= \u20B9 1050.00", ((TextView) rows.getChildAt(0).findViewById(R.id.order_amount)).getText().toString());
        tapWordOn(cart, rows.getChildAt(1).findViewById(R.id.minus_button));
        // Minus on a row already at quantity 1 leaves the total unchanged, so quantity stops at 1.
        assertEquals("Total: \u20B9 1230.00", TestSupport.text(cart, R.id.cart_total));
        tapWordOn(cart, rows.getChildAt(0).findViewById(R.id.minus_button));
        // 1230 − 350 = 880.
        assertEquals("Total: \u20B9 880.00", TestSupport.text(cart, R.id.cart_total));
        // The second row is removed first, so the first row keeps index 0 for the next click.
        rows.getChildAt(1).findViewById(R.id.remove_order).performClick();
        rows.getChildAt(0).findViewById(R.id.remove_order).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
        // An emptied cart is saved as an empty JSON array.
        assertEquals("[]", app.getShared().getCartItems());
    }

    @Test
    public void checkoutWithoutAnAddressAddsOneFirstAndWithOneGoesToAddressSelect() throws Exception {
        CartActivity cart = cartWith(item("G001", 350, 2));
        // No address is saved for this user yet, so checkout sends the user to add one.
        cart.findViewById(R.id.checkout).performClick();
        TestSupport.waitFor(() -> false, 50);
        Intent add = shadowOf(cart).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ADD", add.getStringExtra("ENTRY_TYPE"));
        // Both extras are passed as strings, not as a boolean and an int.
        assertEquals("true", add.getStringExtra("zeroAdrsCont"));
        assertEquals("1", add.getStringExtra("orderedItemssize"));
        assertEquals("9876543210", add.getStringExtra("user_id"));

        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A single address node with isDelete set to "No" is enough for the second checkout to go
        // to address selection.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("userAdrs/" + uid).push()
                .setValue(java.util.Collections.singletonMap("isDelete", "No"));
        cart.findViewById(R.id.checkout).performClick();
        TestSupport.waitFor(() -> false, 50);
        Intent select = shadowOf(cart).getNextStartedActivity();
        assertEquals(AddressSelect.class.getName(), select.getComponent().getClassName());
        // FINAL_ORDER carries the cart JSON exactly as stored.
        assertEquals(app.getShared().getCartItems(), select.getStringExtra("FINAL_ORDER"));
        // The default passed is true, so this assert proves REDEEM was explicitly set to false.
        assertEquals(false, select.getBooleanExtra("REDEEM", true));
    }

    @Test
    public void categoryRowsOpenTheirProductsAndTheStripHighlightMoves() throws Exception {
        // CartActivity serves only as a host for a RecyclerView that TestSupport finds in it.
        Activity host = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = TestSupport.listIn(host);
        list.setAdapter(new ProductCategoryAdapter(host, Arrays.asList(new CategoryObject(7, "Ghee", ""))));
        TestSupport.waitFor(() -> list.getChildCount() == 1, 1000);
        list.getChildAt(0).performClick();
        Intent products = shadowOf(host).getNextStartedActivity();
        assertEquals("Ghee", products.getStringExtra("CATEGORY_NAME"));
        // The category id 7 is passed on as the string "7".
        assertEquals("7", products.getStringExtra("CATEGORY_ID"));

        list.setAdapter(new horzCtgryAdapter(Arrays.asList(new CategoryObject(1, "Ghee", ""), new CategoryObject(2, "Sweets", "")), host, 0, 1));
        TestSupport.waitFor(() -> list.getChildCount() == 2, 1000);
        // Clicking the second strip item moves the highlight: the clicked row turns yellow and the
        // other goes back to white.
        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertEquals(Color.parseColor("#ffffff"), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#ffff00"), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }
}
