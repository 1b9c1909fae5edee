/*
 * One goods line inside an order. Jackson fills the private fields through their annotations, and
 * only getters expose them, so the object has no setters once parsed.
 */
package cn.talnotix.renrenli.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 订单中的商品: one goods line of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderGoods {

    @JsonProperty("pic_id")
    private long picId;

    @JsonProperty("goods_name")
    private String goodsName = "";

    /**
     * propaganda and spec have no default, so they stay null when their key is absent, unlike
     * goodsName.
     */
    @JsonProperty("propaganda")
    private String propaganda;

    @JsonProperty("specification")
    private String spec;

    @JsonProperty("price")
    private double price;

    /**
     * The JSON key goods_count lands in the field quantity, which getQuantity returns.
     */
    @JsonProperty("goods_count")
    private int quantity;

    public long getPicId() {
        return picId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPropaganda() {
        return propaganda;
    }

    public String getSpec() {
        return spec;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
