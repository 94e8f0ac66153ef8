/*
 * Turns one annotated interface method into a reusable description of a request. The Builder reads
 * the method's annotations: @API resolves the url and HTTP method through the owner's registry,
 * param and header annotations on the method add fixed name:value handlers, and marker annotations
 * set the V2, header-order, params-order, user-defined-header and pure-request options. Each Java
 * parameter then gets exactly one handler from its own annotation. At call time, applyArgs stores
 * the arguments in the handlers that follow the fixed ones, and ServiceRequest reads the resulting
 * fields to build and send the request.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.requester.annotation.API;
import com.velnenex.framework.requester.annotation.APIv2;
import com.velnenex.framework.requester.annotation.DeleteParams;
import com.velnenex.framework.requester.annotation.GetParams;
import com.velnenex.framework.requester.annotation.Header;
import com.velnenex.framework.requester.annotation.HeaderOrderBy;
import com.velnenex.framework.requester.annotation.NullIgnore;
import com.velnenex.framework.requester.annotation.ParamsOrderBy;
import com.velnenex.framework.requester.annotation.PostParams;
import com.velnenex.framework.requester.annotation.PureRequest;
import com.velnenex.framework.requester.annotation.PutParams;
import com.velnenex.framework.requester.annotation.UserDefinedHeader;
import com.velnenex.framework.requester.call.CallAdapter;
import com.velnenex.sdk.common.http.ApiInfo;
import com.velnenex.sdk.core.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ServiceMethod<T> {
    boolean isApiV2;
    boolean userDefinedHeader;
    boolean pureRequest;
    /**
     * headerOrder, paramsOrder and pureRequest are passed to the RequestBuilder in
     * ServiceRequest.ensureParams; the orders stay 0 unless annotated.
     */
    int headerOrder;
    int paramsOrder;
    CallAdapter<?> callAdapter;
    ApiInfo api;
    String relativeUrl;
    int httpMethod;
    /**
     * Fixed handlers from method annotations come first, then one handler per Java parameter in
     * declaration order.
     */
    ArrayList<Param<?>> parameterHandlers;
    /**
     * The builder never sets this; only setTag does. While it is non-null, ServiceRequest returns
     * a success result carrying it instead of sending anything.
     */
    Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Number of fixed handlers; argument 0 belongs to the handler at this index.
     */
    int argOffset = 0;

    /**
     * Pairs arguments with handlers by position, starting at argOffset. With two fixed handlers
     * and two parameters the list holds four handlers and argOffset is 2, so applyArgs(x, y) sets
     * handlers 2 and 3. Fewer arguments than parameters throw ArrayIndexOutOfBoundsException;
     * extra arguments are ignored.
     */
    public void applyArgs(Object... args) {
        int p = 0;
        for (int i = argOffset; i < parameterHandlers.size(); i++, p++) {
            parameterHandlers.get(i).setValue(args[p]);
        }
    }


    /**
     * Copies the parsed fields; tag stays null until setTag is called.
     */
    ServiceMethod(Builder<T> builder) {
        callAdapter = builder.callAdapter;
        relativeUrl = builder.relativeUrl;
        httpMethod = builder.httpMethod;
        parameterHandlers = builder.parameterHandlers;
        argOffset = builder.argOffset;
        api = builder.api;
        isApiV2 = builder.isApiV2;
        userDefinedHeader = builder.userDefinedHeader;
        headerOrder = builder.headerOrder;
        paramsOrder = builder.paramsOrder;
        pureRequest = builder.pureRequest;

    }

    /**
     * Holds the reflection data for one Method plus the parse results that build transfers into a
     * ServiceMethod.
     */
    static final class Builder<T> {

        final RequestFactory owner;
        final Method method;
        final Annotation[] annotations;
        final Type[] parameterTypes;
        final Annotation[][] parameterAnnotations;
        CallAdapter<?> callAdapter;
        Type responseType;
        ApiInfo api;
        String relativeUrl;
        int httpMethod;
        ArrayList<Param<?>> parameterHandlers;
        boolean isApiV2 = false;
        int paramsOrder = 0;
        int headerOrder = 0;
        boolean userDefinedHeader = false;
        boolean pureRequest = false;

        /**
         * Rejects return types that contain type variables or wildcards, and void. It then asks
         * the owner's registry for an adapter and rethrows any RuntimeException from that lookup
         * with the method name attached.
         */
        private CallAdapter<?> buildCallAdapter() {
            Type returnType = method.getGenericReturnType();
            if (com.velnenex.framework.requester.util.Checks.hasUnresolvableType(returnType)) {
                throw createError(
                        "Method return type must not include a type variable or wildcard: %s", returnType);
            }
            if (returnType == void.class) {
                throw createError("cannot return void.");
            }

            Annotation[] annotations = method.getAnnotations();
            try {
                return owner.getServiceMethods().getCallAdapter(returnType, annotations);
            } catch (RuntimeException e) {
                throw createErrorWithCause(e, "Unable to create call adapter for %s", returnType);
            }
        }

        int argOffset = 0;

        private void parseMethodAnnotation(Annotation annotation) {
            // Each recognised annotation is handled on its own and unknown ones are ignored; a
            // second @API would replace the url and method set by the first.
            if (annotation instanceof API) {
                String url = ((API) annotation).value();
                parseApi(url);
            } else if (annotation instanceof PostParams) {
                String[] args = ((PostParams) annotation).value();
                for (String s : args) {
                    // Each entry is split on ':' into a name and a value, so "page:1" gives name
                    // page and value 1. An entry without ':' throws
                    // ArrayIndexOutOfBoundsException, and "a:b:c" keeps only a and b.
                    String[] item = s.split(":");
                    Param.FieldParam fieldParam = new Param.FieldParam(item[0], item[1]);
                    parameterHandlers.add(fieldParam);
                }
            } else if (annotation instanceof GetParams) {
                String[] args = ((GetParams) annotation).value();
                for (String s : args) {
                    String[] item = s.split(":");
                    Param.FieldParam fieldParam = new Param.FieldParam(item[0], item[1]);
                    parameterHandlers.add(fieldParam);
                }

            } else if (annotation instanceof PutParams) {
                String[] args = ((PutParams) annotation).value();
                for (String s : args) {
                    String[] item = s.split(":");
                    Param.FieldParam fieldParam = new Param.FieldParam(item[0], item[1]);
                    parameterHandlers.add(fieldParam);
                }

            } else if (annotation instanceof DeleteParams) {
                String[] args = ((DeleteParams) annotation).value();
                for (String s : args) {
                    String[] item = s.split(":");
                    Param.FieldParam fieldParam = new Param.FieldParam(item[0], item[1]);
                    parameterHandlers.add(fieldParam);
                }
            } else if (annotation instanceof Header) {
                // Method-level headers are stored as FieldParam, the same handler type the param
                // annotations above produce.
                String[] args = ((Header) annotation).value();

                for (String s : args) {
                    String[] item = s.split(":");
                    Param.FieldParam fieldParam = new Param.FieldParam(item[0], item[1]);

                    parameterHandlers.add(fieldParam);
                }
            } else if (annotation instanceof APIv2) {
                isApiV2 = true;
            }else if (annotation instanceof UserDefinedHeader){
                userDefinedHeader = true;
            }else if (annotation instanceof HeaderOrderBy){
                headerOrder = ((HeaderOrderBy) annotation).value();
            }else if (annotation instanceof ParamsOrderBy){
                paramsOrder = ((ParamsOrderBy) annotation).value();
            }else if (annotation instanceof PureRequest){
                pureRequest = true;
            }
        }

        private void parseApi(String url) {
            // The @API value is only passed to findConverter; the ApiInfo it returns supplies both
            // relativeUrl and httpMethod.
            ApiInfo info = owner.getServiceMethods().findConverter(url);
            if (info == null) {
                throw createError("api is null");
            } else {
                this.api = info;
                this.httpMethod = this.api.getMethod();
                this.relativeUrl = this.api.getUrl();
            }
        }

        public Builder(RequestFactory owner, Method method) {
            this.owner = owner;
            this.method = method;
            this.annotations = method.getAnnotations();
            this.parameterTypes = method.getGenericParameterTypes();
            this.parameterAnnotations = method.getParameterAnnotations();
        }


        public ServiceMethod build() {
            // The call adapter is resolved first, so return-type errors are reported before any
            // annotation errors.
            callAdapter = buildCallAdapter();
            responseType = callAdapter.responseType();
            // A fresh list; the fixed handlers from method annotations go in first, so argOffset
            // below counts only them.
            parameterHandlers = new ArrayList<>();
            for (Annotation annotation : annotations) {
                parseMethodAnnotation(annotation);
            }
            argOffset = parameterHandlers.size();

            // Without @API, relativeUrl stays null and this check fires. httpMethod defaults to 0,
            // so the -1 check below fires only when the ApiInfo itself reports -1.
            if (StringUtil.isEmpty(relativeUrl)) {
                throw createError("url is null!!!");
            }
            if (httpMethod == -1) {
                throw createError("method is null!!!");
            }

            // One entry per declared parameter, matching parameterTypes index for index.
            int count = parameterAnnotations.length;

            for (int p = 0; p < count; p++) {
                Type parameterType = parameterTypes[p];
                if (com.velnenex.framework.requester.util.Checks.hasUnresolvableType(parameterType)) {
                    throw createParamError(p,
                            "Parameter type must not include a type variable or wildcard: %s", parameterType);
                }
                Annotation[] paramsAnnotations = parameterAnnotations[p];
                if(paramsAnnotations == null){
                    throw createParamError(p,
                            "No annotation found.");
                }
                // A parameter whose annotation array is empty fails inside parseParamAnnotations
                // with "No annotation found".
                Param param = parseParamAnnotations(p, parameterType, paramsAnnotations);
                parameterHandlers.add(param);
            }
            return new ServiceMethod(this);
        }


        /**
         * Maps one parameter annotation to a handler using only the first element of its value
         * array; an empty array throws ArrayIndexOutOfBoundsException. An empty first name turns
         * the whole argument into a BodyParam. Otherwise each annotation picks its own handler
         * type, and any other annotation returns null so the caller can skip it.
         */
        private Param parseParamAnnotation(int p, Type parameterType, Annotation annotation) {
            Param param = null;
            if (annotation instanceof GetParams) {
                String[] values = ((GetParams) annotation).value();
                if (StringUtil.isEmpty(values[0])) {
                    param = new Param.BodyParam();
                    param.setType(parameterType);
                } else {
                    param = new Param.StringParam(values[0]);
                    param.setType(parameterType);
                }
            } else if (annotation instanceof PostParams) {
                String[] values = ((PostParams) annotation).value();
                if (StringUtil.isEmpty(values[0])) {
                    param = new Param.BodyParam();
                    param.setType(parameterType);
                } else {
                    param = new Param.FieldParam(values[0]);
                    param.setType(parameterType);
                }
            } else if (annotation instanceof PutParams) {
                String[] values = ((PutParams) annotation).value();
                if (StringUtil.isEmpty(values[0])) {
                    param = new Param.BodyParam();
                    param.setType(parameterType);
                } else {
                    param = new Param.PartParam(values[0]);
                    param.setType(parameterType);
                }
            } else if (annotation instanceof DeleteParams) {
                String[] values = ((DeleteParams) annotation).value();
                if (StringUtil.isEmpty(values[0])) {
                    param = new Param.BodyParam();
                    param.setType(parameterType);
                } else {
                    param = new Param.ObjectParam(values[0]);
                    param.setType(parameterType);
                }
            } else if (annotation instanceof Header) {
                String[] values = ((Header) annotation).value();
                // Header arguments must be single values: Iterable types and arrays are rejected
                // before a PlainParam is created, and unlike the other branches no type is set on
                // it.
                Class<?> rawParameterType = com.velnenex.framework.requester.util.Checks.getRawClass(parameterType);

                if (Iterable.class.isAssignableFrom(rawParameterType)) {
                    throw createParamError(p, "not support array current");
                } else if (rawParameterType.isArray()) {
                    throw createParamError(p, "not support array current");
                } else {
                    param = new Param.PlainParam(values[0]);
                }
            }
            return param;
        }

        private Param parseParamAnnotations(int p, Type parameterType, Annotation[] annotations) {
            Param param = null;
            boolean nullIgnored = false;
            for (Annotation annotation : annotations) {
                if (annotation instanceof NullIgnore) {
                    nullIgnored = true;
                } else {
                    Param annotationParam = parseParamAnnotation(p, parameterType, annotation);
                    if (annotationParam != null) {
                        if (param != null) {
                            throw createParamError(p, "only support one annotations");
                        }
                        param = annotationParam;
                    }
                }
            }

            if (param == null) {
                throw createParamError(p, "No annotation found");
            }
            // NullIgnore is passed on through the nullIgnored flag.
            param.setNullIgnored(nullIgnored);
            return param;
        }

        private RuntimeException createError(String message, Object... args) {
            return createErrorWithCause(null, message, args);
        }

        /**
         * Formats the message with String.format, then appends the declaring class and method,
         * giving for example "api is null" followed by a line "for method Svc.get". The result is
         * an IllegalArgumentException that carries the cause when one is given.
         */
        private RuntimeException createErrorWithCause(Throwable throwable, String message,
                                                      Object... args) {
            message = String.format(message, args);
            return new IllegalArgumentException(message
                    + "\n    for method "
                    + method.getDeclaringClass().getSimpleName()
                    + "."
                    + method.getName(), throwable);
        }

        /**
         * Parameter positions are shown 1-based, so p = 0 gives "(parameter #1)". The suffix is
         * appended before formatting, so args still fill the message's placeholders.
         */
        private RuntimeException createParamError(int p, String message, Object... args) {
            return createError(message + " (parameter #" + (p + 1) + ")", args);
        }
    }
}
