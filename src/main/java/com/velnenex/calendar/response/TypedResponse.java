package com.velnenex.calendar.response;

/**
 * 可以根据不同code区分出不同的泛型数据来
 */
public class TypedResponse<T> extends StatusResponse {

    /**
     * Codes are sparse, with 1006 unused. ChouchouEvent carries CODE_LOAD,
     * CODE_LOAD_MORE, CODE_UPDATE and CODE_UPLOAD, and 1002 as its ACTION_RELOAD.
     */
    public static final int CODE_LOAD = 1000;  // 首次加载
    public static final int CODE_LOAD_MORE = 1001;  //分页加载
    public static final int CODE_DELETE = 1003;  //删除
    public static final int CODE_UPDATE = 1004;  //更新
    public static final int CODE_UPLOAD = 1005;  //发布
    public static final int CODE_REFRESH = 1007; // 下拉刷新加载
    public static final int CODE_SAVE = 1008; // 直接保存
    public static final int CODE_CLEAR = 1009; // 清空数据
    public static final int CODE_FAIL = 1010; //失败


    public int extra = 0;  // 扩展标值

    public TypedResponse(int code) {
        super(code);
    }

    public TypedResponse(int code, Object data) {
        super(code, data);
    }

    /**
     * Only this constructor sets extra. The others leave it 0.
     */
    public TypedResponse(int code, T data, int extra) {
        super(code, data);

        this.extra = extra;
    }

}
