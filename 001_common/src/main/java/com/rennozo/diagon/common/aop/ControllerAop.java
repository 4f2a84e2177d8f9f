/*
 * Wraps public Spring request-mapped methods to log how long each call took. It rejects a null
 * return value or a bare Object as the return value.
 */
package com.rennozo.diagon.common.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean and enables AspectJ auto-proxying itself, so the advice applies once
 * the component is scanned.
 */
@Aspect
@Component
@EnableAspectJAutoProxy
public class ControllerAop {
	private static final Logger log = LoggerFactory.getLogger(ControllerAop.class);

	@Around("@annotation(org.springframework.web.bind.annotation.RequestMapping) && execution(public * *(..))")
	public Object handlerControllerMethod(ProceedingJoinPoint proceedingJoinPoint)
			throws Throwable {

		long startTime = System.currentTimeMillis();

		// If the target throws, the exception propagates at once and no timing line is logged.
		Object result = proceedingJoinPoint.proceed();
		long endTime = System.currentTimeMillis();

		log.info("{}.{} took {} ms", proceedingJoinPoint.getSignature().getDeclaringType().getSimpleName(),
				proceedingJoinPoint.getSignature().getName(), (endTime - startTime));

		// These checks run after logging, so a rejected call still shows its duration in the log.
		if (result == null) {
			throw new NullPointerException("返回结果为空");
		} else if (result.getClass().equals(Object.class)) {
			throw new Exception("controller层不允许直接返回Object类，必须是明确的子类");
		}

		return result;
	}

}
