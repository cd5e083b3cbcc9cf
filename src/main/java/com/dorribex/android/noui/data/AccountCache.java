package com.dorribex.android.noui.data;

import com.dorribex.android.noui.storage.LedouAccountStore;

/** The saved accounts under the name that the login's last step writes them with. */
public class AccountCache extends LedouAccountStore
{
}
