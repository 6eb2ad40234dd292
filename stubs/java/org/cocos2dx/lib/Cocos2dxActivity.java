/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not served as a package).
 * It only does what the project's code relies on: it creates the game's GL view with the
 * project's EGL config chooser, shows it focused, registers the activity for
 * Cocos2dxHelper.getActivity(), and hands keys pressed on the view to _onKeyDown.
 * No renderer is set, so no GL thread runs: queueEvent posts to the main looper instead.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

public abstract class Cocos2dxActivity extends FragmentActivity
{
	public static GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		mGLSurfaceView = new GameView(this);
		mGLSurfaceView.setEGLConfigChooser(new DreamEGLConfigChoose());
		setContentView(mGLSurfaceView);
		mGLSurfaceView.setFocusableInTouchMode(true);
		mGLSurfaceView.requestFocus();
	}

	/** Keys pressed on the game's view arrive here; the engine leaves them to the game. */
	public boolean _onKeyDown(int pKeyCode, KeyEvent pKeyEvent)
	{
		return false;
	}

	private static class GameView extends GLSurfaceView
	{
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());

		GameView(Context context)
		{
			super(context);
		}

		@Override
		public void queueEvent(Runnable r)
		{
			mMainHandler.post(r);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return ((Cocos2dxActivity) getContext())._onKeyDown(keyCode, event);
		}
	}
}
