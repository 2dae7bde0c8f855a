package fabrica.utils;

import com.badlogic.gdx.Gdx;

import fabrica.C;
import fabrica.api.response.APIResponse;

public class AsyncApiExecutor {

	/**
	 * Will run api call on background thread.
	 * onComplete() will run on rendering thread, after apicall returns.  
	 */
	public static <T> void execute( final AsyncApiCall<T> call ) {
		C.backgroundExecutor.submit( new Runnable() {
			public void run() {
				// run on background thread
				final APIResponse<T> response = call.execute();

				// switch to rendering thread
				Gdx.app.postRunnable( new Runnable() {
					public void run() {
						// Runs on the rendering thread only after execute() has returned. If
						// execute() throws, nothing is posted and onComplete is never called.
						call.onComplete( response );
					}
				} );
			}
		} );
	}

}
