/*
 * Order values filled in by the caller. Only money, goodsdesc and paytype can be read back through
 * getters; the other fields have setters only. Each field starts at null or 0.
 */
package com.velritec.fgsdk.module.pay.bean;

/**
 * 支付订单
 */
public class PayBean {

    private String orderid;
    private String uid;
    /**
     * A binary double, so an amount such as 0.1 is not stored exactly.
     */
    private double money;
    private int goodsnum;
    private String goodsdesc;
    private String goodsname;
    private int paytype;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }
}
