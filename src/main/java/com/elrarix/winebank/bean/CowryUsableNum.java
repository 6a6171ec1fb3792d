/*
 * Carries a single int count, usable_num, which stays zero until set.
 */
package com.elrarix.winebank.bean;

/*可领取存钱数量*/
public class CowryUsableNum {
    private int usable_num;

    public int getUsable_num() {
        return usable_num;
    }

    public void setUsable_num(int usable_num) {
        this.usable_num = usable_num;
    }
}
