/*
 * Turns a dash-separated service id into a slash route, using four alternative patterns for ids of
 * six, five, four or three parts, each with a part starting with "v". The alternatives are tried
 * from left to right, so the longest form that fits wins. Only one family of named groups is
 * filled per match, and ROUTE_PATTERN lists every family's groups side by side. Unfilled groups
 * add nothing, which leaves runs of "/" for cleanRoute to collapse.
 */
package com.rennozo.diagon.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * 用于将名称为v0P1-v0P2-v0P3-v0P4-V0P5-v0P6格式的 转换称为服务名格式
 */
public class ServiceIdRegexUtil {

    /**
     * 用于将名称为v0P1-v0P2-v0P3-v0P4-V0P5-v0P6格式的 转换称为服务名格式
     */
    public static final String SERVICE_PATTERN_STR =
            "(?<v0p1>^.+)-(?<v0p2>.+)-(?<v0p3>.+)-(?<v0p4>.+)-(?<v0p5>v.+)-(?<v0p6>.+$)" +
                    "|(?<v1p1>^.+)-(?<v1p2>.+)-(?<v1p3>.+)-(?<v1p4>v.+)-(?<v1p5>.+$)" +
                    "|(?<v2p1>^.+)-(?<v2p2>.+)-(?<v2p3>v.+)-(?<v2p4>.+$)" +
                    "|(?<v3p1>^.+)-(?<v3p2>v.+)-(?<v3p3>.+$)";

    /**
     * Compiled once and shared by every call; Pattern is immutable and may be used from many
     * threads at once.
     */
    public static final Pattern SERVICE_PATTERN = Pattern.compile(SERVICE_PATTERN_STR);

    /**
     * Lays out as version.last/first/second/third/fourth; shorter forms lack the later groups, so
     * they leave empty path segments.
     */
    public static final String ROUTE_PATTERN =
            "${v0p5}${v1p4}${v2p3}${v3p2}.${v0p6}${v1p5}${v2p4}${v3p3}/${v0p1}${v1p1}${v2p1}${v3p1}/${v0p2}${v1p2}${v2p2}/${v0p3}${v1p3}/${v0p4}";

    /**
     * 用于将名称为v0P1-v0P2-v0P3-v0P4-V0P5-v0P6格式的 转换称为服务名格式
     *
     * @param serviceId 服务名
     */
    public static String apply(String serviceId) {
        Matcher matcher = SERVICE_PATTERN.matcher(serviceId);
        // For "a-b-v1-c" only the third alternative fits, giving "v1.c/a/b//". If nothing matches,
        // replaceFirst returns the id unchanged.
        String route = matcher.replaceFirst(ROUTE_PATTERN);
        route = cleanRoute(route);
        // Falls back to the raw id when cleaning leaves nothing but whitespace or an empty string.
        return StringUtils.hasText(route) ? route : serviceId;
    }

    /**
     * 预处理服务路由,将多个/转换为1个
     *
     * @param route 路由模板
     */
    private static String cleanRoute(String route) {
        // Continuing the example, "v1.c/a/b//" becomes "v1.c/a/b/" here and then "v1.c/a/b" once
        // the trailing slash is stripped.
        String routeToClean = route.replaceAll("/{2,}", "/");
        if (routeToClean.startsWith("/")) {
            routeToClean = routeToClean.substring(1);
        }
        if (routeToClean.endsWith("/")) {
            routeToClean = routeToClean.substring(0, routeToClean.length() - 1);
        }
        return routeToClean;
    }

    /**
     * 正则表达式
     */
    public static String getServicePattern() {
        return SERVICE_PATTERN_STR;
    }

    /**
     * 路由格式
     */
    public static String getRoutePattern() {
        return ROUTE_PATTERN;
    }

}
