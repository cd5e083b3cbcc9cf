package com.dorribex.android.noui.data;

import com.dorribex.android.noui.storage.LocalTokenStore;

/** The token store under the name that the guest token is saved with. */
public class CredentialStore extends LocalTokenStore
{
}
