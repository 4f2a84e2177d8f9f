/*
 * Turns exceptions thrown by controllers into HTTP responses. Spring picks the handler whose
 * declared type is closest to the thrown type. Runtime exceptions without a closer match go
 * through handleException, which splits them three ways: a CheckException becomes a 400 JSON
 * ExceptionBody built from its ErrorCode; a FeignException is parsed for a remote error body and,
 * if one is found, rewrapped as a CheckException; anything else raises a warning alert and gets a
 * fixed 500 ExceptionBody.
 */
package com.rennozo.diagon.common.exception;

import com.rennozo.diagon.common.util.JsonUtil;
import com.rennozo.diagon.common.util.MicroServiceInfoUtil;
import com.rennozo.diagon.common.util.mattermost.QuantitativeWarning;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class RestExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(RestExceptionHandler.class);

    @Autowired
    private Environment env;

	@Autowired
	private QuantitativeWarning warning;

	@ExceptionHandler(value = {RuntimeException.class})
    protected ResponseEntity<Object> handleException(RuntimeException ex, WebRequest request) {
        // The base class's own inherited logger, separate from the log field used further down.
        logger.error("system error: ", ex);
        // Checked before the alert, so expected business errors never trigger a warning.
        if (ex instanceof CheckException) {
            return handleCheckException(ex, request);
        }
        if (ex instanceof FeignException) {
            return handleFeignException(ex, request);
        }
		// Only reached by exceptions that are neither CheckException nor FeignException; a Feign
		// error that fails to parse still falls back to 500 without an alert.
		warning.sendError(ex,"microservice");
        return handleNotCheckException(ex, request);
    }

    /**
     * Serves exceptions that no narrower handler here or in the base class declares, replying 500
     * with the message and the request description without client details.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorDetails> allExceptionHandler(Exception e,WebRequest request){

        ErrorDetails details= new ErrorDetails(
                e.getMessage(),
                request.getDescription(false));

        return new ResponseEntity<>(details, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Being closer than RuntimeException in the type hierarchy, this handler, not handleException,
     * receives these exceptions.
     */
    @ExceptionHandler(ParameterValidateException.class)
    public ResponseEntity<ParameterValidateFailed> parameterValidatorHandler(ParameterValidateException pve, WebRequest request) {

        ParameterValidateFailed error = new ParameterValidateFailed(pve.getFieldName(), pve.getFailedMsg());
        return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ResourceNotFound> resourceNotFoundHandler(ResourceNotFoundException rne, WebRequest request) {

        ResourceNotFound error = new ResourceNotFound(rne.getResourceName(), rne.getFieldName(), rne.getFieldValue());
        return new ResponseEntity<>(error, HttpStatus.NOT_FOUND);
    }

    private ResponseEntity<Object> handleFeignException(RuntimeException ex, WebRequest request) {
        String errorMsg = ex.getMessage();
        String checkExceptionContainWord = "more_info";
        if (errorMsg.indexOf(checkExceptionContainWord) >= 0) {
            // Expects exactly one marker followed by the remote JSON, e.g. "status 400 ...;
            // content:\n{...}" splits into two parts; zero or several markers change the length
            // and fall through to the 500 path.
            String[] arr = errorMsg.split("content:\n");
            int rightArrLen = 2;
            if (arr.length == rightArrLen) {
                // The regex \n strips line breaks from the JSON before it is parsed.
                String json = arr[1].replaceAll("\\n", "");
                FeignErrorCode feignErrorCode = JsonUtil.jsonToBean(json, FeignErrorCode.class);
                // Copies the remote fields into a local ErrorCode so the reply has the same shape
                // as a local CheckException, always with status 400 whatever status the remote
                // side sent.
                ErrorCode errorCode = new ErrorCode();
                errorCode.setCode(feignErrorCode.getCode());
                errorCode.setError(feignErrorCode.getError());
                errorCode.setMoreInfo(feignErrorCode.getMoreInfo());
                return handleCheckException(new CheckException(this, errorCode), request);
            }
        }
        return handleNotCheckException(ex, request);
    }

    private ResponseEntity<Object> handleNotCheckException(RuntimeException ex, WebRequest request) {
        HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        // The body always carries the generic 500 error code; the exception detail goes only to
        // the log.
        ExceptionBody exceptionBody = new ExceptionBody(httpStatus, CommonErrorCode.ERROR_CODE_OF_EXCEPTION_500, MicroServiceInfoUtil.getMicorServiceInfo(env));
        log.error("catch Exception:" + ex.toString(), ex);
        HttpHeaders httpHeaders = setJsonContentTypeToHttpHeaders();
        // The body is already a JSON string, so the explicit JSON content type tells the client
        // how to read it.
        return handleExceptionInternal(ex, JsonUtil.beanToJson(exceptionBody), httpHeaders, httpStatus, request);
    }

    private ResponseEntity<Object> handleCheckException(RuntimeException ex, WebRequest request) {
        // Valid only because every caller passes a CheckException; any other type would throw
        // ClassCastException here.
        CheckException checkException = (CheckException) ex;
        HttpStatus httpStatus = HttpStatus.BAD_REQUEST;
        String bodyOfResponse = creatExceptionMsg(httpStatus, checkException);
        HttpHeaders httpHeaders = setJsonContentTypeToHttpHeaders();
        return handleExceptionInternal(ex, bodyOfResponse, httpHeaders, httpStatus, request);
    }

    private HttpHeaders setJsonContentTypeToHttpHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        return httpHeaders;
    }

    /**
     * A null custom error info leaves the error text unchanged, per the ExceptionBody constructor.
     */
    private String creatExceptionMsg(HttpStatus httpStatus, CheckException checkException) {
        ErrorCode errorCode = checkException.getErrorCode();
        String customErrorInfo = checkException.getCustomErrorInfo();
        ExceptionBody exceptionBody = new ExceptionBody(httpStatus, errorCode, MicroServiceInfoUtil.getMicorServiceInfo(env), customErrorInfo);
        return JsonUtil.beanToJson(exceptionBody);
    }
}
