/*
 * Holds an order's header values, all as strings, plus its list of cart lines. The shorter
 * constructor leaves order_details null, and the longer one chains to it and then sets the lines.
 */
package jalritec.sales.androidecommerceshop.entity;

import java.util.List;

/**
 * An order as stored under userOrders/<date>/<uid>/<key>; its items sit under order_details.
 */
public class InvoiceOrder {
    /**
     * Amounts such as fin_cost and tax are text, for example "37.50", so any arithmetic must parse
     * them first.
     */
    private String userid, orderDate, order_size, discount, tax, fin_cost, address, shipping, payment_method,
            adtnlNotes, fba_user, updateAt, orderId;
    private List<CartObject> order_details;
    /**
     * Because it is transient, Gson neither writes nor reads it, and it is set through setcKey.
     */
    private transient String cKey;

    public InvoiceOrder(String userid, String orderDate, String order_size, String discount, String tax, String fin_cost,
                        String address, String shipping, String payment_method, String adtnlNotes, String fba_user,
                        String updateAt, String orderId) {
        this.userid = userid;
        this.orderDate = orderDate;
        this.order_size = order_size;
        this.discount = discount;
        this.tax = tax;
        this.fin_cost = fin_cost;
        this.address = address;
        this.shipping = shipping;
        this.payment_method = payment_method;
        this.adtnlNotes = adtnlNotes;
        this.fba_user = fba_user;
        this.updateAt = updateAt;
        this.orderId = orderId;
    }

    public InvoiceOrder(String userid, String orderDate, String order_size, String discount, String tax, String fin_cost,
                        String address, String shipping, String payment_method, String adtnlNotes, String fba_user,
                        String updateAt, String orderId, List<CartObject> order_details) {
        // Reuses the header constructor, so both forms fill the same fields in the same way.
        this(userid, orderDate, order_size, discount, tax, fin_cost, address, shipping, payment_method, adtnlNotes,
                fba_user, updateAt, orderId);
        this.order_details = order_details;
    }

    public String getuserid() { return userid; }
    public String getorderDate() { return orderDate; }
    public String getorder_size() { return order_size; }
    public String getdiscount() { return discount; }
    public String gettax() { return tax; }
    public String getfin_cost() { return fin_cost; }
    public String getaddress() { return address; }
    public String getshipping() { return shipping; }
    public String getpayment_method() { return payment_method; }
    public String getadtnlNotes() { return adtnlNotes; }
    public String getfba_user() { return fba_user; }
    public String getOrderId() { return orderId; }
    public List<CartObject> getorder_details() { return order_details; }
    public String getcKey() { return cKey; }
    public void setcKey(String cKey) { this.cKey = cKey; }
}
