/*
 * Plain holder of two money strings, rechargeMoney and sendMoney, with an id drawn from a static
 * counter: the first instance gets 0 and the next gets 1.
 */
package com.lorreren.client.ibossfree.entity.card;

//领取 --- 充值规则
public class Fruit {

    private final static int getNewId() {
        return idCounter++;
    }

    private static int idCounter = 0;
    public final int id = getNewId();
    public String rechargeMoney;
    public String sendMoney;

    public Fruit() {
    }

    public Fruit(final String rechargeMoney, final String sendMoney) {
        this.rechargeMoney = rechargeMoney;
        this.sendMoney = sendMoney;
    }

}
