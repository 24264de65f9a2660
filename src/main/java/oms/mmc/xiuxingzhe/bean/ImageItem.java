package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

/**
 * A picture on the device, as the gallery and photo pickers pass it around.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 6452873904118409321L;

    public String imagePath;
    public String thumbnailPath;
    public boolean isSelected;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public ImageItem(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
