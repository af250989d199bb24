package app.net.callback;

import java.util.List;
import java.util.Map;

/**
 * Callback for the response code and headers, with a caller-supplied context.
 */
public interface ResponseCallback extends BaseCallback {


    /**
     * 接收响应
     *
     * @param code           响应码
     * @param headers        响应headers
     */
    boolean onResponse(int code, Map<String, List<String>> headers,Object context);

}
