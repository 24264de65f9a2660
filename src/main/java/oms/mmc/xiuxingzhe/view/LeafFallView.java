/*
 * Animates falling leaves. Creation adds five sprites of one leaf bitmap, with random scales and
 * starting positions above the visible scene. Each update steps every sprite by fixed amounts and
 * sends any leaf that passed the bottom back above the top at a new random x.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.RandomUtil;
import oms.mmc.widget.graphics.core.BitmapSprite;
import oms.mmc.widget.graphics.core.SpriteAnimator;

public class LeafFallView extends SpriteAnimator {

	private float widthScale;
	private float heightScale;

	@Override
	protected void createLeaves() {
		super.createLeaves();
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xiuxing_chanzuo_leaf);
		// The per-update step sizes follow the bitmap size: a 60-pixel-tall, 90-pixel-wide leaf
		// moves 2 down and 0.2 across on each update.
		heightScale = bitmap.getHeight() / 30.0f;
		widthScale = bitmap.getWidth() / 450.0f;
		for (int i = 0; i < 5; ++i) {
			BitmapSprite leaf = new BitmapSprite(bitmap);
			float scale = 0.1f * (5 + RandomUtil.nextInt(6));
			leaf.setScale(scale, scale);
			float x = RandomUtil.nextInt(getScene().getWidth());
			// A negative y starts each leaf somewhere above the top edge, so the leaves enter at
			// staggered times.
			float y = -RandomUtil.nextInt(getScene().getHeight());
			leaf.setX(x);
			leaf.setY(y);
			getScene().addSprite(leaf);
		}

		getScene().setFrameInterval(30);

	}

	@Override
	protected void updateLeaves() {
		super.updateLeaves();
		for (int i = 0; i < getScene().getSpriteCount(); ++i) {
			BitmapSprite leaf = (BitmapSprite) getScene().getSprite(i);
			leaf.move(widthScale, heightScale);
			float y = leaf.getPosition()[1];
			if (y > getScene().getHeight()) {
				leaf.setX(RandomUtil.nextInt( getScene().getWidth()));
				// A leaf is respawned one tenth of the scene height above the top.
				leaf.setY(-getScene().getHeight() * (0.1f));
			}
		}
	}
}
