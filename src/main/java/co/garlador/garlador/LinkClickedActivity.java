package co.garlador.garlador;

/**
 * Opened by a share link (https on the Garlador host): hands the link to the SDK, then starts the
 * app's main activity.
 */
public class LinkClickedActivity extends GarladorUnityDeepLinkActivity {
}
