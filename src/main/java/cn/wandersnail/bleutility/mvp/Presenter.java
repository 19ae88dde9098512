package cn.wandersnail.bleutility.mvp;

public interface Presenter {
    /**
     * Spelled "destory" as declared; implementers must use this exact name.
     */
    void destory();
}
