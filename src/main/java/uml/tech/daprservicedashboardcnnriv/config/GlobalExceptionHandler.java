/*
 * Turns exceptions thrown while handling controller requests into Result bodies sent with HTTP
 * 200, with 503 placed in the Result status instead. Spring picks the more specific validation
 * handler for failed @Validated bodies and the general handler for everything else. Both handlers
 * log the exception first.
 */
package uml.tech.daprservicedashboardcnnriv.config;

import cn.hutool.core.collection.CollUtil;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import uml.tech.daprservicedashboardcnnriv.pojo.result.Result;

@RestControllerAdvice
public class GlobalExceptionHandler {

    Log log = LogFactory.get();

    /**
     * 输入数据的验证异常 返回数据校验错误结果
     */
    @ResponseStatus(code = HttpStatus.OK)
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Result handlerValidException(MethodArgumentNotValidException e) {
        log.error(e);
        BindingResult r = e.getBindingResult();
        List<String> errorList = new ArrayList<>();
        // Each field error becomes "field message" and the list is joined by commas, so two errors
        // give "a must not be null,b must not be blank"; non-field (object-level) errors are not
        // included.
        r.getFieldErrors().forEach(item ->
                errorList.add(StrUtil.format("{} {}", item.getField(), item.getDefaultMessage())));
        Result result = new Result<>();
        result.setStatus(HttpStatus.SERVICE_UNAVAILABLE.value());
        result.setMessage(CollUtil.join(errorList, ","));
        return result;
    }

    /**
     * 返回全局业务逻辑错误
     */
    @ResponseStatus(code = HttpStatus.OK)
    @ExceptionHandler(Exception.class)
    public Result handler(Exception e) {
        log.error(e);
        Result result = new Result<>();
        result.setStatus(HttpStatus.SERVICE_UNAVAILABLE.value());
        // The message is the exception's own text, so it is null when the exception carries none.
        result.setMessage(e.getMessage());
        return result;
    }
}
