package com.fennolor.sdk.CInterface;

/**
 * Every String field starts non-null, so a field left unset reads as "" or "0" instead of null.
 */
public class PayParams {
    public String orderId = ""; //必传.用于查询支付是否完成
    /**
     * Price in fen, so 6.00 yuan is passed as 600.
     */
    public int price = 0; //必传.单位:分
    public int serverId = 0; // vproject 必传
    public int exchangeRate = 100; //播娱传，默认100,  1: 1
    public String productId = ""; // vsplus vproject 必传
    public int productCount = 1; //vsplus vproject 0表示底价购买
    public String productName = ""; // vsplus vproject 充值项名
    public String productDesc = ""; //vsplus, vproject 充值项描述
    public String balance = "0"; //vsplus, vproject
    public String vip = "0"; //vproject 充值时刻vip等级
    public String level = "0"; //vproject 充值时刻等级
    public String partyName = ""; //vproject 充值时刻公会
    public String roleName = ""; //必传.角色名
    public String roleId = ""; //必传.角色id
    public String serverName = ""; //vproject 充值时刻服务器名
    public String company = ""; //play360
    public String currencyName = ""; //占位,不能传null
    public String billId = "";
    public String oldProductId = ""; //快游戏传产品id==> sku,, play360
    public String oldPurchaseToken = ""; // 快游戏传product:purchaseToken,  play360
    public String ext = ""; //必传.CP回调时会原样返回. 不能使用 # , %特殊字符

    /**
     * Package-private, so only classes in this package can create one.
     */
    PayParams() {}
}
