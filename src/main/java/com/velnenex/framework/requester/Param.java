/*
 * Each Param holds one value and, in apply, sends it to one slot of a RequestBuilder. StringParam
 * adds its value as text to the params map. PlainParam adds a header, and BodyParam sets the whole
 * body object. ObjectParam, FieldParam and PartParam add named body fields, which go to a form map
 * or a JSON object depending on the builder's encoded flag. Every type except StringParam first
 * passes its value through ValueEncoder.encode. Callers set the value, type and nullIgnored before
 * apply, because apply reads these fields when it runs.
 */
package com.velnenex.framework.requester;

import com.velnenex.framework.requester.util.ValueEncoder;
import com.velnenex.sdk.core.StringUtil;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Each subclass keeps its own value, type and nullIgnored fields. The setters change these in
 * place, so the same instance applies whatever was set last.
 */
abstract class Param<T> {

    /**
     * Declared to throw Exception because the RequestBuilder methods and ValueEncoder.encode that
     * subclasses call are allowed to throw.
     */
    abstract void apply(RequestBuilder requestBuilder) throws Exception;

    abstract void setValue(Object value);

    abstract void setType(Type type);

    abstract void setNullIgnored(boolean nullIgnored);

    /**
     * Unlike the other types, it skips ValueEncoder and turns the value into text with
     * String.valueOf.
     */
    static final class StringParam<T> extends Param<T> {

        private final String name;
        private Object value;
        private Type type;
        /**
         * Defaults to false, so a value is added unless nullIgnored is set to true before apply.
         */
        public boolean nullIgnored = false;

        StringParam(String name) {
            this.name = name;
        }

        StringParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws IOException {
            // With nullIgnored set, a null value or an empty String adds nothing at all. Only String
            // values count as empty here, so other types whose text is empty are still added.
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            // A null value can reach this point only when nullIgnored is false, and is then sent as an
            // empty string.
            requestBuilder.addField(this.name, value == null ? "" : String.valueOf(value));
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }

    /**
     * Routes through addFormField. In encoded mode the stored value is String.valueOf of the
     * encoded result; otherwise the raw encoded object is put into the JSON body.
     */
    static final class ObjectParam<T> extends Param<T> {

        private final String name;
        private Object value;
        private Type type;
        public boolean nullIgnored = false;

        ObjectParam(String name) {
            this.name = name;
        }

        ObjectParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws Exception {
            // The same skip rule applies. Whether the encoded value becomes a form entry or a JSON
            // field is decided by RequestBuilder's own encoded flag, not by nullIgnored.
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            requestBuilder.addFormField(this.name,
                    ValueEncoder.encode(value), type);
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }


    /**
     * Sends its value as a request header under this name.
     */
    static final class PlainParam<T> extends Param<T> {

        private final String name;
        private Object value;
        private Type type;
        public boolean nullIgnored = false;

        PlainParam(String name) {
            this.name = name;
        }

        PlainParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws Exception {
            // With nullIgnored true, a value of "" is skipped, but a value such as 0 is still
            // added as a header, because only String values are checked for emptiness.
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            // If the encoded result is null, String.valueOf turns it into the four-character text
            // "null".
            requestBuilder.addHeader(this.name,
                    String.valueOf(ValueEncoder.encode(value)));
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }


    /**
     * Has no name because it supplies the whole request body and not a single field.
     */
    static final class BodyParam<T> extends Param<T> {

        private Object value;
        private Type type;
        public boolean nullIgnored = false;

        BodyParam() {
        }

        BodyParam(Object value) {
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws Exception {
            // When the value is skipped, any body object set earlier on the builder stays in
            // place. When it is not skipped, setBody replaces that earlier body.
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            requestBuilder.setBody(ValueEncoder.encode(value), type);
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }

    /**
     * Despite the builder method's name, addParam does not write the params map. It stores the
     * field in bodyParams or in the JSON body, just like addFormField.
     */
    static final class FieldParam<T> extends Param<T> {

        private final String name;
        private Object value;
        private Type type;
        public boolean nullIgnored = false;

        FieldParam(String name) {
            this.name = name;
        }

        FieldParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws Exception {
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            requestBuilder.addParam(this.name,
                    ValueEncoder.encode(value), type);
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }

    /**
     * addPart uses the same encoded-or-JSON routing as addFormField, so a part ends up as a plain
     * body field.
     */
    static final class PartParam<T> extends Param<T> {

        private final String name;
        private Object value;
        private Type type;
        public boolean nullIgnored = false;

        PartParam(String name) {
            this.name = name;
        }

        PartParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        void apply(RequestBuilder requestBuilder) throws Exception {
            if (nullIgnored && ((value instanceof String && StringUtil.isEmpty(value.toString())) || value == null)) {
                return;
            }
            requestBuilder.addPart(this.name,
                    ValueEncoder.encode(value), type);
        }

        @Override
        void setValue(Object value) {
            this.value = value;
        }

        @Override
        void setType(Type type) {
            this.type = type;
        }

        @Override
        void setNullIgnored(boolean nullIgnored) {
            this.nullIgnored = nullIgnored;
        }
    }

}
