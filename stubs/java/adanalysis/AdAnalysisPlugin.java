// Stand-in for the ad-analysis service behind the "analysis" plug-in (no such service here): it
// keeps the version that each app start reported.
package adanalysis;

import android.content.Context;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.AdAnalysisPluginInterface;

import java.util.ArrayList;
import java.util.List;

public class AdAnalysisPlugin extends Plugin implements AdAnalysisPluginInterface
{
	public static final List<String> starts = new ArrayList<String>();

	@Override
	protected void onInitialize(Context context)
	{
	}

	@Override
	public void analysisStartApp(Context context, String versionName)
	{
		starts.add(versionName);
	}
}
