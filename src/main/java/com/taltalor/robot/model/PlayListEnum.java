/*
 * Numbered, named kinds of play list.
 */
package com.taltalor.robot.model;

public enum PlayListEnum {

    /**
     * 分别代表7种不同的数据列表
     */
    DEFAULT(1, "默认列表"),
    CATALOG(2, "目录列表"),
    COLLECTION(3, "收藏列表"),
    HISTORY(4, "历史记录列表"),
    ALBUM(5, "专辑列表"),
    SDCARD(6, "SD卡列表"),
    SEARCH(7, "播放搜索列表");

    /**
     * type and name are not final, so these fields can change after construction.
     */
    private int type;
    private String name;

    PlayListEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Enum constants are singletons, so this setter changes type for every holder of the constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
