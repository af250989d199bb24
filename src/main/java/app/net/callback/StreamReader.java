package app.net.callback;

/**
 * 读取流数据
 *
 */

public interface StreamReader{

    /**
     * 是否读取完成
     */
    boolean isCompleted();

    /**
     * 读取数据
     * @param reader 存储数据的Buff
     */
    int read(byte[] reader);

}
