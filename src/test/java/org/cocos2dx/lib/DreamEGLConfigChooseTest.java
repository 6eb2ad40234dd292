/*
 * Tests DreamEGLConfigChoose.chooseConfig against FakeEgl, which offers each config whose sizes
 * meet every requested attribute, in the order the configs were given. Each config is a Sized
 * built by config(), and FakeEgl reads the same size map to match a request and to answer
 * attribute queries. The tests expect a config with stencil to be chosen when one is offered.
 * Without one, they expect an RGB565, depth 16 config without alpha to be taken. They expect null
 * when every offer has alpha or larger colour.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DreamEGLConfigChooseTest
{
	/** A config with red, green, blue, alpha, depth and stencil sizes. */
	private static EGLConfig config(int r, int g, int b, int a, int depth, int stencil)
	{
		// Keys are EGL attribute ids, and both eglChooseConfig and eglGetConfigAttrib read this
		// map.
		Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
		sizes.put(EGL10.EGL_RED_SIZE, r);
		sizes.put(EGL10.EGL_GREEN_SIZE, g);
		sizes.put(EGL10.EGL_BLUE_SIZE, b);
		sizes.put(EGL10.EGL_ALPHA_SIZE, a);
		sizes.put(EGL10.EGL_DEPTH_SIZE, depth);
		sizes.put(EGL10.EGL_STENCIL_SIZE, stencil);
		return new Sized(sizes);
	}

	/**
	 * FakeEgl casts every config to Sized, so only configs made by config() may be offered.
	 */
	private static class Sized extends EGLConfig
	{
		final Map<Integer, Integer> sizes;

		Sized(Map<Integer, Integer> sizes)
		{
			this.sizes = sizes;
		}
	}

	private static EGL10 egl(EGLConfig... offered)
	{
		return new FakeEgl(offered);
	}

	/**
	 * An EGL that, like a driver, offers each config whose sizes reach what the list asks. A class,
	 * not a proxy: initializing EGL10 itself would load the native EGL, which is not here.
	 */
	private static class FakeEgl implements EGL10
	{
		private final EGLConfig[] offered;

		FakeEgl(EGLConfig[] offered)
		{
			this.offered = offered;
		}

		/**
		 * A config fits when each requested size it has is at least the requested value. For
		 * example, a request for stencil 8 rejects config(5, 6, 5, 0, 16, 0) because 0 is less
		 * than 8.
		 */
		public boolean eglChooseConfig(EGLDisplay display, int[] list, EGLConfig[] out, int size, int[] num)
		{
			List<EGLConfig> matching = new ArrayList<EGLConfig>();
			for (EGLConfig c : offered)
			{
				boolean fits = true;
				// The list is read as pairs of attribute and value, and it must end with EGL_NONE
				// or the index runs past it.
				for (int i = 0; list[i] != EGL10.EGL_NONE; i += 2)
				{
					Integer has = ((Sized) c).sizes.get(list[i]);
					// An attribute the config has no size for never rules it out.
					fits &= has == null || has >= list[i + 1];
				}
				if (fits)
					matching.add(c);
			}
			// A null out gives a count-only query, and at most size matches are copied.
			for (int i = 0; out != null && i < size && i < matching.size(); i++)
				out[i] = matching.get(i);
			// The count is the total number of matches, even when out held fewer.
			num[0] = matching.size();
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
		{
			// Only the six attributes set by config() may be asked, because a missing one cannot
			// unbox.
			value[0] = ((Sized) config).sizes.get(attribute);
			return true;
		}

		/**
		 * The chooser tests reach only the two methods above, so these give fixed answers.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
		public boolean eglReleaseThread() { return false; }
	}

	@Test
	public void theStencilConfigIsChosenWhenOffered()
	{
		EGLConfig plain = config(5, 6, 5, 0, 16, 0);
		EGLConfig stencil = config(5, 6, 5, 0, 16, 8);
		// Plain is offered first, yet stencil is expected, so a request that plain cannot meet
		// must be tried before one that plain can.
		assertSame(stencil, new DreamEGLConfigChoose().chooseConfig(egl(plain, stencil), null));
	}

	@Test
	public void withoutStencilTheFallbackTakesRgb565Depth16()
	{
		EGLConfig plain = config(5, 6, 5, 0, 16, 0);
		// The 8888, depth 24 config comes first and matches broader requests, but plain is still
		// expected.
		assertSame(plain, new DreamEGLConfigChoose().chooseConfig(egl(config(8, 8, 8, 8, 24, 0), plain), null));
		// the first list matches, but only with alpha: the fallback still finds one without stencil
		assertSame(plain, new DreamEGLConfigChoose().chooseConfig(egl(config(5, 6, 5, 8, 16, 8), plain), null));
	}

	@Test
	public void alphaOrLargerColourIsRefused()
	{
		// One candidate has alpha and the other has 8-bit colour, so the expected result is null.
		assertNull(new DreamEGLConfigChoose().chooseConfig(egl(config(5, 6, 5, 8, 16, 8), config(8, 8, 8, 0, 16, 0)), null));
	}
}
