// Stand-in for China Mobile's game billing SDK's opening screen, which comes before the game: it opens the game's
// activity (the string g_class_name) with the launch's extras and closes.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GameOpenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String game = getString(getResources().getIdentifier("g_class_name", "string", getPackageName()));
		startActivity(new Intent().setClassName(this, game).putExtras(getIntent()));
		finish();
	}
}
