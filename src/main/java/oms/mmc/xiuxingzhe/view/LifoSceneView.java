/*
 * Lays out an altar scene from an inflated layout, positioning offering pieces, smoke, lanterns, a
 * statue and its glow rings with top-left margins. The margins come from design offsets scaled to
 * the view's size. Positioning waits until the view reports the same height on two consecutive
 * pre-draw passes; it then runs layoutItems once, and the listener removes itself. Most pieces
 * share one formula: the horizontal centre plus a scaled x offset, and a vertical centre
 * baseHeight design units above the bottom plus a scaled y offset. Touch events are never consumed
 * by this view.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class LifoSceneView extends FrameLayout {

    private View tableLeft;
    private View tableRight;
    private View flowerLeft;
    private View flowerRight;
    private View fruitLeft;
    private View fruitRight;
    private View censer;
    private View cup1;
    private View cup2;
    private View cup3;
    private View light1;
    private View light2;
    private View smoke1;
    private View smoke2;
    private View smoke3;
    private View incense;

    private HorizontalListView selectList;
    private View circleImage, glowRotate, glowRotate2;
    private TextView nameText;


    private int sceneWidth = 480;
    private int sceneOffset = 250;
    private int baseHeight = 230;
    private int smokeSpacing = 20;

    int[] cup1Offset = new int[] { -55, -25 };
    int[] cup2Offset = new int[] { 0, -25 };
    int[] cup3Offset = new int[] { 55, -25 };
    int[] fruitLeftOffset = new int[] { -175, -60 };
    int[] fruitRightOffset = new int[] { 165, -60 };
    int[] flowerLeftOffset = new int[] { -220, -205 };
    int[] flowerRightOffset = new int[] { 210, -205 };
    int[] censerOffset = new int[] { 0, -148 };
    int[] tableLeftOffset = new int[] { -113, -157 };
    int[] tableRightOffset = new int[] { 110, -157 };
    int[] incenseOffset = new int[] { 0, -155 };
    /**
     * It starts at -1, so the first pre-draw always records the height instead of laying out.
     */
    int lastHeight = -1;

    public LifoSceneView(Context context) {
        super(context);
        initViews(context);
    }

    public void setViewPosition(View v, int px, int py) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        layoutParams.leftMargin = px;
        layoutParams.topMargin = py;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Positions the views, scaled from a 640x960 design.
     */
    private void layoutItems() {
        int width = getWidth();
        int height = getHeight();
        float widthRatio = width / 640.0f;
        float heightRatio = height / 960.0f;

        // 香炉
        int w = censer.getWidth();
        int h = censer.getHeight();
        int left = (int) ((width / 2 - w / 2) + censerOffset[0] * widthRatio);
        // With a 720x1280 view the ratios are 1.125 and 1.333, so the censer is centred at y 1280
        // - 306.7 - 197.3 = 776.
        int top = (int) (height - baseHeight * heightRatio + censerOffset[1] * heightRatio - h / 2);
        setViewPosition(censer, left, top);

        // 烟雾
        int smoke1w = smoke1.getWidth();
        int smoke1h = smoke1.getHeight();
        // The smoke is centred on the censer, 2 design units right. Its top is the censer's top
        // minus the smoke height plus 2 units, so it overlaps the rim slightly; h here is still
        // the censer's height.
        left = (int) ((width / 2 - smoke1w / 2) + censerOffset[0] * widthRatio + 2 * widthRatio);
        top = (int) (height - baseHeight * heightRatio + censerOffset[1] * heightRatio - h / 2 - smoke1h + 2 * heightRatio);
        setViewPosition(smoke1, left, top);
        // The side smokes reuse the middle smoke's top and shift by smokeSpacing design units,
        // which assumes they match its width.
        setViewPosition(smoke2, (int) (left - smokeSpacing * widthRatio), top);
        setViewPosition(smoke3, (int) (left + smokeSpacing * widthRatio), top);

        // 水果
        w = fruitLeft.getWidth();
        // Both fruit pieces are placed using the left piece's width and the right piece's height.
        h = fruitRight.getHeight();
        left = (int) ((width / 2 - w / 2) + fruitLeftOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + fruitLeftOffset[1] * heightRatio - h / 2);
        setViewPosition(fruitLeft, left, top);
        left = (int) ((width / 2 - w / 2) + fruitRightOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + fruitRightOffset[1] * heightRatio - h / 2);
        setViewPosition(fruitRight, left, top);
        // 花
        w = flowerLeft.getWidth();
        // Both flowers are placed using the left flower's size.
        h = flowerLeft.getHeight();
        left = (int) ((width / 2 - w / 2) + flowerLeftOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + flowerLeftOffset[1] * heightRatio - h / 2);
        setViewPosition(flowerLeft, left, top);
        left = (int) ((width / 2 - w / 2) + flowerRightOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + flowerRightOffset[1] * heightRatio - h / 2);
        setViewPosition(flowerRight, left, top);

        // 香烟
        w = incense.getWidth();
        h = incense.getHeight();
        left = (int) ((width / 2 - w / 2) + incenseOffset[0] * widthRatio);
        top = (int) (((height / 2) + incenseOffset[1] * heightRatio) - h / 2);
        setViewPosition(incense, left, top);

        w = circleImage.getWidth();
        h = circleImage.getHeight();
        // 香客圆圈
        left = (int) ((width / 2 - w / 2) + incenseOffset[0] * widthRatio);
        // Dividing by 1.12 puts the circle's top about 0.89 of its height above the statue's line,
        // so its bottom hangs about 0.11 of its height below that line.
        top = (int) (((height / 2) + incenseOffset[1] * heightRatio) - h / 1.12);
        setViewPosition(circleImage, left, top);
        w = glowRotate.getWidth();
        h = glowRotate.getHeight();
        // 香客圆圈光
        left = (int) ((width / 2 - w / 2) + incenseOffset[0] * widthRatio);
        // Both glow layers share one position computed from the first glow's size, with the top
        // about 0.83 of its height above the same line.
        top = (int) (((height / 2) + incenseOffset[1] * heightRatio) - h / 1.2);
        setViewPosition(glowRotate, left, top);
        setViewPosition(glowRotate2, left, top);
        w = nameText.getWidth();
        h = nameText.getHeight();
        left = 0;
        top = 0;
        // The name text is pinned to the top-left corner, regardless of the size read just above.
        setViewPosition(nameText, left, top);

        // 茶杯
        w = cup2.getWidth();
        // All three cups are positioned with the middle cup's size.
        h = cup2.getHeight();
        left = (int) ((width / 2 - w / 2) + cup2Offset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + cup2Offset[1] * heightRatio - h / 2);
        setViewPosition(cup2, left, top);
        left = (int) ((width / 2 - w / 2) + cup1Offset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + cup1Offset[1] * heightRatio - h / 2);
        setViewPosition(cup1, left, top);
        left = (int) ((width / 2 - w / 2) + cup3Offset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + cup3Offset[1] * heightRatio - h / 2);
        setViewPosition(cup3, left, top);
        // 注台
        w = tableLeft.getWidth();
        // Both tables use the left table's size, and that height is kept as tableHeight for the
        // lanterns.
        h = tableLeft.getHeight();
        left = (int) ((width / 2 - w / 2) + tableLeftOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + tableLeftOffset[1] * heightRatio - h / 2);
        setViewPosition(tableLeft, left, top);
        left = (int) ((width / 2 - w / 2) + tableRightOffset[0] * widthRatio);
        top = (int) (height - baseHeight * heightRatio + tableRightOffset[1] * heightRatio - h / 2);
        setViewPosition(tableRight, left, top);
        // 灯笼
        int tableHeight = h;
        w = light1.getWidth();
        h = light1.getHeight();
        left = (int) ((width / 2 - w / 2) + tableLeftOffset[0] * widthRatio + 2 * widthRatio);
        // Each lantern stands on its table: its top is the table's top minus the lantern height
        // plus 2 design units, with horizontal nudges of +2 and -6 units.
        top = (int) (height - baseHeight * heightRatio + tableLeftOffset[1] * heightRatio - tableHeight / 2 - h + 2 * heightRatio);
        setViewPosition(light1, left, top);
        left = (int) ((width / 2 - w / 2) + tableRightOffset[0] * widthRatio - 6 * widthRatio);
        top = (int) (height - baseHeight * heightRatio + tableRightOffset[1] * heightRatio - tableHeight / 2 - h + 2 * heightRatio);
        setViewPosition(light2, left, top);
    }

    public void initViews(Context context) {
    	
        inflate(context, R.layout.xiuxing_lifo_item, this);
        incense = findViewById(R.id.foxiang);
        flowerLeft = findViewById(R.id.flower_left);
        flowerRight = findViewById(R.id.flower_right);
        fruitLeft = findViewById(R.id.fruit_left);
        fruitRight = findViewById(R.id.fruit_right);
        censer = findViewById(R.id.xianglu);
        tableLeft = findViewById(R.id.zhutai_left);
        tableRight = findViewById(R.id.zhutai_right);
        cup1 = findViewById(R.id.cup_1);
        cup2 = findViewById(R.id.cup_2);
        cup3 = findViewById(R.id.cup_3);
        light1 = findViewById(R.id.lights_1);
        light2 = findViewById(R.id.lights_2);
        smoke1 = findViewById(R.id.xiangsmog_1);
        smoke2 = findViewById(R.id.xiangsmog_2);
        smoke3 = findViewById(R.id.xiangsmog_3);
        nameText = (TextView) findViewById(R.id.lifo_foxiang_name);

        circleImage = findViewById(R.id.circle_image);
        glowRotate = findViewById(R.id.guang_rotate);
        glowRotate2 = findViewById(R.id.guang_rotate_2);
        selectList = (HorizontalListView) findViewById(R.id.xiuxing_gongping_select);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Equal heights on two passes in a row mean layout has settled; for heights 0,
                // 1600, 1600, positioning runs on the third pass.
                if (lastHeight == getHeight()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    layoutItems();
                } else {
                    lastHeight = getHeight();
                }
                // Returning false cancels each draw until positioning is done, so the scene is not
                // drawn with pieces at their inflated places.
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching this view are left unhandled and go back to its parent.
        return false;
    }

}
