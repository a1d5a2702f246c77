// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package java.util;

/**
 * Stand-in for the controller's runtime: a JSON object, read from and written as JSON text.
 * Values: an object is a Json, an array whose items are all objects (or an empty array) is a
 * Json[], any other array is an Object[], a whole number is an Integer (a Long when it does not
 * fit), any other number a Double, true/false a Boolean, null null, a string a String. Keys keep
 * the order they were put in. Compiled into java.base, so it uses java.base classes only.
 */
public class Json {

    private final LinkedHashMap<String, Object> _map = new LinkedHashMap<>();

    public Json() {
    }

    /**
     * Reads the JSON text of an object; text that is not one throws IllegalArgumentException.
     */
    public Json(String text) {
        Parser parser = new Parser(text);
        parser.skipSpace();
        parser.expect('{');
        parser.readMembers(this);
        parser.skipSpace();
        if (parser._pos < text.length()) {
            throw parser.error("end of text");
        }
    }

    public Object get(String key) {
        return _map.get(key);
    }

    /**
     * A missing key or null gives null; a value that is not a string gives its text.
     */
    public String getString(String key) {
        Object value = _map.get(key);
        return null == value ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = getPresent(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    public double getDouble(String key) {
        Object value = getPresent(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
    }

    public boolean getBoolean(String key) {
        Object value = getPresent(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    private Object getPresent(String key) {
        if (!_map.containsKey(key)) {
            throw new NoSuchElementException("no key " + key);
        }
        return _map.get(key);
    }

    public boolean containsKey(String key) {
        return _map.containsKey(key);
    }

    /**
     * value is a Json, Json[], Object[], String, Number, Boolean or null.
     */
    public void put(String key, Object value) {
        _map.put(key, value);
    }

    public Object remove(String key) {
        return _map.remove(key);
    }

    /**
     * Compact JSON text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Json) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Json) value)._map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof Object[]) {
            sb.append('[');
            Object[] items = (Object[]) value;
            for (int i = 0; i < items.length; i++) {
                if (0 < i) sb.append(',');
                write(sb, items[i]);
            }
            sb.append(']');
        } else if (value instanceof Double || value instanceof Float) {
            // JSON has no NaN or infinity
            double d = ((Number) value).doubleValue();
            sb.append(Double.isFinite(d) ? String.valueOf(value) : "null");
        } else if (null == value || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private static class Parser {
        private final String _text;
        private int _pos;

        Parser(String text) {
            _text = text;
        }

        IllegalArgumentException error(String expected) {
            return new IllegalArgumentException(String.format("JSON: %s expected at %d", expected, _pos));
        }

        void skipSpace() {
            while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
                _pos++;
            }
        }

        void expect(char c) {
            skipSpace();
            if (_pos >= _text.length() || _text.charAt(_pos) != c) {
                throw error("'" + c + "'");
            }
            _pos++;
        }

        boolean next(char c) {
            skipSpace();
            if (_pos < _text.length() && _text.charAt(_pos) == c) {
                _pos++;
                return true;
            }
            return false;
        }

        /** The members after '{', through '}'. */
        void readMembers(Json json) {
            if (next('}')) return;
            do {
                skipSpace();
                String key = readString();
                expect(':');
                json._map.put(key, readValue());
            } while (next(','));
            expect('}');
        }

        Object readValue() {
            skipSpace();
            if (next('{')) {
                Json json = new Json();
                readMembers(json);
                return json;
            }
            if (next('[')) {
                ArrayList<Object> items = new ArrayList<>();
                if (!next(']')) {
                    do {
                        items.add(readValue());
                    } while (next(','));
                    expect(']');
                }
                for (Object item : items) {
                    if (!(item instanceof Json)) return items.toArray();
                }
                return items.toArray(new Json[0]);
            }
            if (_pos < _text.length() && '"' == _text.charAt(_pos)) return readString();
            if (_text.startsWith("true", _pos)) { _pos += 4; return Boolean.TRUE; }
            if (_text.startsWith("false", _pos)) { _pos += 5; return Boolean.FALSE; }
            if (_text.startsWith("null", _pos)) { _pos += 4; return null; }
            return readNumber();
        }

        String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (_pos >= _text.length()) throw error("'\"'");
                char c = _text.charAt(_pos++);
                if ('"' == c) return sb.toString();
                if ('\\' != c) {
                    sb.append(c);
                    continue;
                }
                if (_pos >= _text.length()) throw error("escape");
                char e = _text.charAt(_pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (_pos + 4 > _text.length()) throw error("4 hex digits");
                        sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
                        _pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        Object readNumber() {
            int start = _pos;
            while (_pos < _text.length() && 0 <= "+-0123456789.eE".indexOf(_text.charAt(_pos))) {
                _pos++;
            }
            String number = _text.substring(start, _pos);
            if (number.isEmpty()) throw error("value");
            if (number.matches("-?\\d+")) {
                java.math.BigInteger whole = new java.math.BigInteger(number);
                if (32 > whole.bitLength()) return whole.intValue();
                if (64 > whole.bitLength()) return whole.longValue();
            }
            try {
                return Double.parseDouble(number);
            } catch (NumberFormatException ex) {
                _pos = start;
                throw error("number");
            }
        }
    }
}
