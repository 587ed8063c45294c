package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts the given intent and hands back its result code and data, as MyfolderActivity's
 * launcher for EtcWebviewActivity expects (it reads getResultCode()).
 */
public class StartForResultContract extends ActivityResultContract<Intent, ActivityResult> {

	@Override
	public Intent createIntent(Context context, Intent input) {
		return input;
	}

	@Override
	public ActivityResult parseResult(int resultCode, Intent intent) {
		return new ActivityResult(resultCode, intent);
	}
}
