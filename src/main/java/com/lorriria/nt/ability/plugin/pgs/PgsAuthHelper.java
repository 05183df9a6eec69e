/*
 * Checks whether the player is signed in to Play Games and, when not, starts an interactive
 * sign-in, then reports the outcome through a two-method callback. The status check and the
 * sign-in are asynchronous tasks, chained inside completion listeners, so the callback fires
 * later. The one exception is a null activity, which fails at once. A separate query method only
 * checks status and hands the raw task back without signing in.
 */
package com.lorriria.nt.ability.plugin.pgs;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Public PGS sign-in helper.
 *
 * Checks PlayGames.getGamesSignInClient(activity).isAuthenticated() and calls signIn() when needed.
 * If signIn() fails, this helper will propagate the failure to the caller.
 */
public final class PgsAuthHelper {

	private static final String TAG = "PgsAuthHelper";

	private PgsAuthHelper() {
	}

	/**
	 * Each ensureAuthenticated call reports through only one of these methods. Codes passed to
	 * onFailed are "pgs_invalid_param" or "pgs_sign_in_failed".
	 */
	public interface AuthCallback {
		void onAuthenticated();

		void onFailed(String code, String message);
	}

	public static void ensureAuthenticated(final Activity activity, final AuthCallback callback) {
		if (activity == null) {
			Log.e(TAG, "ensureAuthenticated: activity is null");
			if (callback != null) {
				callback.onFailed("pgs_invalid_param", "activity is null");
			}
			return;
		}

		final GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
		client.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
			@Override
			public void onComplete(Task<AuthenticationResult> task) {
				// A failed check, a null result and a false flag all fall through to signIn(), so
				// a failing status query still leads to a sign-in attempt rather than an error.
				if (task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated()) {
					Log.i(TAG, "ensureAuthenticated: already authenticated");
					if (callback != null) {
						callback.onAuthenticated();
					}
					return;
				}

				Log.i(TAG, "ensureAuthenticated: not authenticated, calling signIn()");
				client.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
					@Override
					public void onComplete(Task<AuthenticationResult> signInTask) {
						handleSignInResult(signInTask, callback);
					}
				});
			}
		});
	}

	private static void handleSignInResult(Task<?> signInTask, AuthCallback callback) {
		// Takes Task<?>, so the result is checked with instanceof before the cast. A successful
		// task whose result is not authenticated counts as a failure.
		if (signInTask.isSuccessful() && signInTask.getResult() instanceof AuthenticationResult
				&& ((AuthenticationResult) signInTask.getResult()).isAuthenticated()) {
			Log.i(TAG, "ensureAuthenticated: signIn success");
			if (callback != null) {
				callback.onAuthenticated();
			}
			return;
		}

		String msg = "signIn failed";
		// Falls back to the fixed text when the task has no exception, as with a successful task
		// whose result reported not authenticated.
		if (signInTask.getException() != null) {
			msg = signInTask.getException().getMessage();
		}
		Log.e(TAG, "ensureAuthenticated: signIn failed, " + msg);
		if (callback != null) {
			callback.onFailed("pgs_sign_in_failed", msg);
		}
	}

	public static void queryAuthenticated(final Activity activity, final OnCompleteListener<AuthenticationResult> listener) {
		GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
		client.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
			@Override
			public void onComplete(Task<AuthenticationResult> task) {
				// Computed only for the log line. The listener gets the unmodified task and must
				// do its own success and result checks.
				boolean authenticated = task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated();
				Log.i(TAG, "queryAuthenticated: " + authenticated);
				listener.onComplete(task);
			}
		});
	}
}
