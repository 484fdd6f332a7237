/*
 * View animation that turns a view about the vertical axis through a pivot point while moving it
 * along the camera's z axis. Each frame interpolates the angle, builds the matrix from a Camera,
 * and shifts the pivot to the origin and back. initialize must run before the first frame because
 * it creates the camera.
 */
package com.mellerex.ad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D 动画
 * 
 */

final class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private float centerX;
	private float centerY;
	private Camera camera;
	private float depth;
	private final boolean reverse;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
		super();
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
	}

	/**
	 * Lets the pivot and the depth change after construction, for example once the view's size is
	 * known. The degree range stays as it was constructed.
	 */
	public void setCenterAndDepth(float centerX, float centerY, float depth) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float fromDegrees = this.fromDegrees;
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		if (reverse) {
			// With reverse set, the z offset grows from 0 to depth over the run; otherwise it
			// shrinks from depth to 0. For example, depth 300 at time 0.25 gives 75 with reverse
			// and 225 without.
			camera.translate(0.0F, 0.0F, depth * interpolatedTime);
		} else {
			camera.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the camera matrix and back after it makes the
		// rotation turn about (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
