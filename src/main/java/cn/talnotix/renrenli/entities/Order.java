/*
 * Holds one order as Jackson reads it from JSON. Each private field is bound to a snake_case key
 * and exposed through a getter, and unknown keys are skipped. The String fields start as "", so an
 * absent key leaves an empty string rather than null. goods is read by OrderGoodsParser and starts
 * as an empty list. OrderStatus gives the numbers that getStatus() is compared with.
 */
package cn.talnotix.renrenli.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

import cn.talnotix.renrenli.parser.OrderGoodsParser;

/**
 * 订单: one order of one shop, as the order list, order detail and order preview send it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

    /**
     * 订单状态 (the "status" value of an order).
     */
    public static class OrderStatus {
        /**
         * The codes are returned by methods rather than constants. Each call returns the same
         * fixed number to compare with getStatus().
         */
        public static int pendingPayment() {
            return 1;
        }

        public static int pendingReceipt() {
            return 2;
        }

        public static int finished() {
            return 3;
        }

        public static int cancelled() {
            return 5;
        }
    }

    /**
     * An absent id stays 0.
     */
    @JsonProperty("id")
    private long id;

    @JsonProperty("order_no")
    private String orderNo = "";

    @JsonProperty("order_code")
    private String orderCode = "";

    /**
     * Kept as sent, 'T' included; only getOrderDate changes it for display.
     */
    @JsonProperty("add_time")
    private String orderDate = "";

    /**
     * Compared with the values of OrderStatus; an absent key leaves 0, which none of them returns.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("shop_name")
    private String shopName = "";

    /**
     * The array is read by OrderGoodsParser rather than by Jackson's own list handling. Without
     * the key, the empty list set here remains.
     */
    @JsonProperty("goods")
    @JsonDeserialize(using = OrderGoodsParser.class)
    private List<OrderGoods> goods = new ArrayList<>();

    @JsonProperty("goods_count")
    private int goodsCount;

    @JsonProperty("price")
    private double price;

    @JsonProperty("discount")
    private double discount;

    @JsonProperty("pay_amount")
    private double payAmount;

    @JsonProperty("consignee")
    private String consignee = "";

    @JsonProperty("phone")
    private String phone = "";

    @JsonProperty("address")
    private String address = "";

    /**
     * The express fields stay "" when the answer carries no shipping details.
     */
    @JsonProperty("express_company")
    private String expressCompany = "";

    @JsonProperty("express_no")
    private String expressNo = "";

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * The order time as sent ("yyyy-MM-ddTHH:mm:ss"), shown with a space instead of the 'T'.
     */
    public String getOrderDate() {
        // replace swaps every 'T' in the string, and a value without one comes back unchanged. The
        // field itself keeps the 'T'.
        return orderDate.replace('T', ' ');
    }

    public int getStatus() {
        return status;
    }

    public String getShopName() {
        return shopName;
    }

    public List<OrderGoods> getGoods() {
        return goods;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }
}
