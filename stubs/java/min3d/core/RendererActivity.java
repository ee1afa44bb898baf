/*
 * Stand-in for the min3d renderer's RendererActivity (a 3D engine, not rebuilt here).
 * onCreate makes the scene and a GLSurfaceView, calls onCreateSetContentView (by default it
 * shows the GL view) and then initScene. While resumed, a frame loop on the main thread calls
 * updateScene once a frame. Nothing is drawn: the GL view gets no renderer.
 */
package min3d.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RendererActivity extends Activity {

	public Scene scene;

	protected GLSurfaceView _glSurfaceView;

	private static final long FRAME_MILLIS = 1000 / 30;

	private final Handler frameHandler = new Handler(Looper.getMainLooper());

	private final Runnable frame = new Runnable() {
		public void run() {
			updateScene();
			frameHandler.postDelayed(this, FRAME_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scene = new Scene();
		_glSurfaceView = new GLSurfaceView(this);
		onCreateSetContentView();
		initScene();
	}

	protected void onCreateSetContentView() {
		setContentView(_glSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		frameHandler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		frameHandler.removeCallbacks(frame);
	}

	public void initScene() {
	}

	public void updateScene() {
	}
}
