/*
 * Implementations turn each ResponderRequest into a ResponderResponse in one process call.
 */
package unnamed;

/**
 * 应答器处理程序
 * 处理请求并返回应答
 */
public interface ResponderProcessor
{
    ResponderResponse process(ResponderRequest request);
}
