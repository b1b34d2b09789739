// Stand-in for the TalkingData SDK (not the real one): events are kept and logged; a device id made once per install.
package com.tendcloud.tenddata;

public class TDGAAccount {
    public static void setAccount(String accountId) {
    }
}
