/*
 * Declares the single doWePlayKitFunc operation that LdSdk calls through its LdSdkImplementation
 * field.
 */
package com.talvetro.cats;

public interface LdSdkInterface {

    public void doWePlayKitFunc(String openID, String nickName);

}
