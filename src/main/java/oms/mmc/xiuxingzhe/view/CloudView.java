/*
 * Animates drifting clouds on a sprite stage: initClouds fills the stage with randomly scaled and
 * placed copies of one cloud bitmap, and updateClouds shifts every sprite right each frame,
 * sending those past the right edge back to the left.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.RandomUtil;
import oms.mmc.widget.graphics.sprite.BitmapSprite;
import oms.mmc.widget.graphics.sprite.Scene;

public class CloudView extends Scene {

	private float cloudScale;

	@Override
	protected void initClouds() {
		super.initClouds();
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xiuxing_chanzuo_yun);
		// Horizontal step per frame in pixels, tied to the bitmap width: a 600-pixel-wide cloud
		// moves 2 pixels a frame.
		cloudScale = bitmap.getWidth() / 300.0f;
		for (int i = 0; i < 10; i++) {
			BitmapSprite cloud = new BitmapSprite(bitmap);
			float scale = 0.1f * (RandomUtil.nextInt(6) + 5);
			cloud.setScale(scale, scale);
			float x = RandomUtil.nextInt(getStage().getWidth());
			float y = -RandomUtil.nextInt(getStage().getHeight());
			cloud.setX(x);
			cloud.setY(y);

			getStage().addSprite(cloud);
		}

		getStage().setFrameInterval(30);
	}

	@Override
	protected void updateClouds() {
		super.updateClouds();
		for (int i = 0; i < getStage().getSpriteCount(); i++) {
			// Every sprite on the stage is cast to BitmapSprite here, so the stage must hold only
			// BitmapSprites.
			BitmapSprite cloud = (BitmapSprite) getStage().getSprite(i);
			cloud.moveBy(cloudScale, 0);
			// 飘出右边界后回到左侧
			if (cloud.getPosition()[0] > getStage().getWidth()) {
				cloud.setY(RandomUtil.nextInt(getStage().getHeight()));
				cloud.setX(-getStage().getWidth() * 0.1f);
			}
		}
	}

}
