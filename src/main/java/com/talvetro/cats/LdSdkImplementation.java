/*
 * Implements LdSdkInterface with an empty doWePlayKitFunc, so LdSdk's calls to it have no effect.
 */
package com.talvetro.cats;

public class LdSdkImplementation implements LdSdkInterface {

    public void doWePlayKitFunc(String openID, String nickName){

    }
}
