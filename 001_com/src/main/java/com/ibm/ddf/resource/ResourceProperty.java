/*
 * Holds one named, typed property value and converts it between a typed Java object and a text
 * form. The property keeps an int type code from the constants below, and a value whose Java class
 * depends on that code: unsigned byte, short and int are held in the next wider signed type,
 * unsigned long in a long, single dates as java.util.Date truncated to whole seconds, arrays as
 * primitive arrays and hex binary as byte[]. Text enters through setValue(int, String), which
 * dispatches on the code and wraps conversion exceptions in ResourceException, and leaves through
 * getValueString, whose "{ a, b }" array layout is what parseDelimitedList reads back. Objects
 * enter through setValueObject, which checks the code and stores a copy made by copyValue. The
 * date formatters and the cached local time-zone offset are static and shared by all instances, so
 * every use of them is synchronized.
 */
package com.ibm.ddf.resource;

import com.ibm.ddf.utils.DDFLogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines a specific resource instance property. A property
 * consists of a property name, value type, and value.
 */
public class ResourceProperty implements Comparable<Object> {

    public static final long serialVersionUID = -1679350828626145839L;
    /**
     * Receives the FINEST-level records of the date and time parse failures that setValue swallows
     * instead of throwing.
     */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Type code for a property with no type yet; isValidType rejects it, and
     * setValueObject(Object) replaces it with a type inferred from the value.
     */
    public static final int NONE = 0;

    /**
     * Property value is of STRING type.
     */
    public static final int STRING = 1;

    /**
     * Property value is of DATE type.
     */
    public static final int DATE = 2;

    /**
     * Property value is of DATETIME type.
     */
    public static final int DATETIME = 3;

    /**
     * Property value is of TIME type.
     */
    public static final int TIME = 4;

    /**
     * Property value is of BYTE type.
     */
    public static final int BYTE = 5;

    /**
     * Property value is of SHORT type.
     */
    public static final int SHORT = 6;

    /**
     * Property value is of INT type.
     */
    public static final int INT = 7;

    /**
     * Property value is of LONG type.
     */
    public static final int LONG = 8;

    /**
     * Property value is of UBYTE type.
     */
    public static final int UBYTE = 9;

    /**
     * Property value is of USHORT type.
     */
    public static final int USHORT = 10;

    /**
     * Property value is of UINT type.
     */
    public static final int UINT = 11;

    /**
     * Property value is of ULONG type.
     */
    public static final int ULONG = 12;

    /**
     * Property value is of FLOAT type.
     */
    public static final int FLOAT = 13;

    /**
     * Property value is of DOUBLE type.
     */
    public static final int DOUBLE = 14;

    /**
     * Property value is of BOOLEAN type.
     */
    public static final int BOOLEAN = 15;

    /**
     * Property value is of HEXBINARY type.
     */
    public static final int HEXBINARY = 16;

    /**
     * Property value is of BASE64BIN type.
     */
    public static final int BASE64BIN = 17;


    /**
     * Property value is of STRING[] type.
     * Stored as String[] of all the string tokens.
     */
    public static final int TOKENS = 18;


    /**
     * Property value is of STRING[] type.
     */
    public static final int STRINGARRAY = 20;

    /**
     * Property value is of INT[] type.
     */
    public static final int INTARRAY = 21;

    /**
     * Property value is of LONG[] type.
     */
    public static final int LONGARRAY = 22;

    /**
     * Property value is of BYTE[] type.
     */
    public static final int BYTEARRAY = 23;

    /**
     * Property value is of SHORT[] type.
     */
    public static final int SHORTARRAY = 24;

    /**
     * Property value is of BOOLEAN[] type.
     */
    public static final int BOOLEANARRAY = 25;

    /**
     * Property value is of DOUBLE[] type.
     */
    public static final int DOUBLEARRAY = 26;

    /**
     * Property value is of FLOAT[] type.
     */
    public static final int FLOATARRAY = 27;

    /**
     * Property value is of DATE[] type.
     */
    public static final int DATEARRAY = 28;

    /**
     * Property value is of DATETIME[] type.
     */
    public static final int DATETIMEARRAY = 29;

    /**
     * Property value is of TIME[] type.
     */
    public static final int TIMEARRAY = 30;

    /**
     * Property value is of UBYTE[] type.
     */
    public static final int UBYTEARRAY = 31;

    /**
     * Property value is of USHORT[] type.
     */
    public static final int USHORTARRAY = 32;

    /**
     * Property value is of UINT[] type.
     */
    public static final int UINTARRAY = 33;

    /**
     * Property value is of ULONG[] type.
     */
    public static final int ULONGARRAY = 34;

    /**
     * Property value is of HEXBINARY[] type.
     */
    public static final int HEXBINARYARRAY = 35;


    /**
     * Property min value type.
     */
    private static final int TYPE_VALUE_MIN = 1;

    /**
     * Property max value type.
     */
    private static final int TYPE_VALUE_MAX = 35;

    /**
     * Name of property.
     */
    protected String name;

    /**
     * Type of property.
     */
    protected int type = NONE;

    /**
     * Value of property.
     */
    protected Object value;

    /**
     * Enumeration values.
     */
    private String[] enumVals;

    /**
     * Shared by all instances and threads; SimpleDateFormat keeps mutable state while it works, so
     * every use goes through format or parse below, which lock on the formatter. All three
     * formatters use the JVM default time zone.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Covers the time of day only; a parsed time lands on the formatter's default day, so TIME
     * values carry no meaningful date part.
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Used only by parseDate(String), which joins the date and time parts with a space to match
     * this pattern.
     */
    private static SimpleDateFormat lclFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * This cache is shared by parseDate and getValueString. It is read and written only while
     * holding the class lock.
     */
    private static long lastCachedOffsetTime = 0;
    /**
     * Milliseconds east of UTC, zone plus daylight-saving offset, as computed at
     * lastCachedOffsetTime.
     */
    private static long lastCachedOffset = 0;
    /**
     * The same offset as text, either "Z" or a sign followed by hh:mm, appended by
     * parseDate(Date).
     */
    private static String lastCachedOffsetS = "";

    /**
     * Construct a property with a property name.
     */
    public ResourceProperty(String newName) {
        // Type stays NONE and value null until one of the setters runs.
        name = newName;
    }

    /**
     * Construct a property without a value.
     */
    public ResourceProperty(String newName, int newType) {
        name = newName;
        // No check of newType here; setValue(String) later throws if the code is outside the valid
        // range.
        type = newType;
    }

    /**
     * Construct a property.
     *
     * @throws ResourceException
     */
    public ResourceProperty(String newName, Object newValue, int newType)
            throws ResourceException {
        name = newName;
        // setValueObject checks the code and stores a copy, so later changes to a caller's array
        // do not reach this property.
        this.setValueObject(newValue, newType);
    }

    /**
     * Construct a property.
     *
     * @throws ResourceException
     */
    public ResourceProperty(String newName, String newValue, String newType)
            throws ResourceException {
        name = newName;
        // An unknown type name yields NONE, and setValue(int, String) then matches no branch and
        // leaves value null instead of throwing.
        type = getTypeFromString(newType);
        this.setValue(type, newValue);
    }

    /**
     * Return the name of the property.
     */
    public String getName() {
        return name;
    }

    /**
     * Return type of property.
     */
    public int getType() {
        return type;
    }

    /**
     * Return type of property as a String.
     */
    public String getTypeString() {
        // Inverse of getTypeFromString: every name returned here maps back to the same code there,
        // since that lookup ignores case. NONE or any other unknown code gives an empty string.
        if (type == STRING) {
            return "string";
        } else if (type == DATE) {
            return "date";
        } else if (type == DATETIME) {
            return "dateTime";
        } else if (type == TIME) {
            return "time";
        } else if (type == BYTE) {
            return "byte";
        } else if (type == SHORT) {
            return "short";
        } else if (type == INT) {
            return "int";
        } else if (type == LONG) {
            return "long";
        } else if (type == UBYTE) {
            return "unsignedByte";
        } else if (type == USHORT) {
            return "unsignedShort";
        } else if (type == UINT) {
            return "unsignedInt";
        } else if (type == ULONG) {
            return "unsignedLong";
        } else if (type == FLOAT) {
            return "float";
        } else if (type == DOUBLE) {
            return "double";
        } else if (type == BOOLEAN) {
            return "boolean";
        } else if (type == HEXBINARY) {
            return "hexBinary";
        } else if (type == BASE64BIN) {
            return "base64Binary";
        } else if (type == TOKENS) {
            return "tokens";
        } else if (type == STRINGARRAY) {
            return "string[]";
        } else if (type == INTARRAY) {
            return "int[]";
        } else if (type == LONGARRAY) {
            return "long[]";
        } else if (type == BYTEARRAY) {
            return "byte[]";
        } else if (type == SHORTARRAY) {
            return "short[]";
        } else if (type == BOOLEANARRAY) {
            return "boolean[]";
        } else if (type == DOUBLEARRAY) {
            return "double[]";
        } else if (type == FLOATARRAY) {
            return "float[]";
        } else if (type == DATEARRAY) {
            return "date[]";
        } else if (type == DATETIMEARRAY) {
            return "datetime[]";
        } else if (type == TIMEARRAY) {
            return "time[]";
        } else if (type == UBYTEARRAY) {
            return "ubyte[]";
        } else if (type == USHORTARRAY) {
            return "ushort[]";
        } else if (type == UINTARRAY) {
            return "uint[]";
        } else if (type == ULONGARRAY) {
            return "ulong[]";
        } else if (type == HEXBINARYARRAY) {
            return "hexbinary[]";
        }

        return "";
    }

    /**
     * Return value of property as an Object.
     */
    public Object getValueObject() {
        return value;
    }

    /**
     * Return array value of property as a List.
     */
    public List<?> getArrayObjectAsList() {
        // A property without a value gives null rather than an empty list.
        if (value == null) {
            return null;
        }

        // Builds a new boxed list, so the caller can change it without touching the stored array.
        // The casts follow the storage classes setValue uses: UBYTEARRAY holds short[],
        // USHORTARRAY int[], UINTARRAY and ULONGARRAY long[]. TOKENS, DATEARRAY, DATETIMEARRAY,
        // TIMEARRAY and HEXBINARYARRAY have no branch and give null, as do scalar types.
        if (type == STRINGARRAY) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < ((String[]) value).length; i++) {
                // String.valueOf turns a null element into the four-letter text "null".
                list.add(String.valueOf(((String[]) value)[i]));
            }
            return list;
        } else if (type == INTARRAY) {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < ((int[]) value).length; i++) {
                list.add(Integer.valueOf(((int[]) value)[i]));
            }
            return list;
        } else if (type == LONGARRAY) {
            List<Long> list = new ArrayList<Long>();
            for (int i = 0; i < ((long[]) value).length; i++) {
                list.add(Long.valueOf(((long[]) value)[i]));
            }
            return list;
        } else if (type == BYTEARRAY) {
            List<Byte> list = new ArrayList<Byte>();
            for (int i = 0; i < ((byte[]) value).length; i++) {
                list.add(Byte.valueOf(((byte[]) value)[i]));
            }
            return list;
        } else if (type == SHORTARRAY) {
            List<Short> list = new ArrayList<Short>();
            for (int i = 0; i < ((short[]) value).length; i++) {
                list.add(Short.valueOf(((short[]) value)[i]));
            }
            return list;
        } else if (type == BOOLEANARRAY) {
            List<Boolean> list = new ArrayList<Boolean>();
            for (int i = 0; i < ((boolean[]) value).length; i++) {
                list.add(Boolean.valueOf(((boolean[]) value)[i]));
            }
            return list;
        } else if (type == DOUBLEARRAY) {
            List<Double> list = new ArrayList<Double>();
            for (int i = 0; i < ((double[]) value).length; i++) {
                list.add(Double.valueOf(((double[]) value)[i]));
            }
            return list;
        } else if (type == FLOATARRAY) {
            List<Float> list = new ArrayList<Float>();
            for (int i = 0; i < ((float[]) value).length; i++) {
                list.add(Float.valueOf(((float[]) value)[i]));
            }
            return list;
        } else if (type == UBYTEARRAY) {
            List<Short> list = new ArrayList<Short>();
            for (int i = 0; i < ((short[]) value).length; i++) {
                list.add(Short.valueOf(((short[]) value)[i]));
            }
            return list;
        } else if (type == USHORTARRAY) {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < ((int[]) value).length; i++) {
                list.add(Integer.valueOf(((int[]) value)[i]));
            }
            return list;
        } else if (type == UINTARRAY) {
            List<Long> list = new ArrayList<Long>();
            for (int i = 0; i < ((long[]) value).length; i++) {
                list.add(Long.valueOf(((long[]) value)[i]));
            }
            return list;
        } else if (type == ULONGARRAY) {
            List<Long> list = new ArrayList<Long>();
            for (int i = 0; i < ((long[]) value).length; i++) {
                list.add(Long.valueOf(((long[]) value)[i]));
            }
            return list;
        }

        return null;
    }

    /**
     * Return value of property as a String.
     */
    public String getValue() {
        // For a null value getValueString returns the text "null", not a null reference.
        return getValueString(value, type);
    }

    /**
     * Set the name of the property.
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Set the type of the property.
     */
    public void setType(int newType) {
        type = newType;
    }

    /**
     * Set enumeration values.
     */
    public void setEnumValues(String[] enumValues) {

        // The array is copied, so later changes to the caller's array don't alter the stored
        // values; a null argument keeps any earlier values.
        if (null != enumValues) {
            this.enumVals = new String[enumValues.length];
            System.arraycopy(enumValues, 0, this.enumVals, 0,
                    enumValues.length);
        }
    }

    /**
     * Add an enumeration value.
     */
    public void addToEnumArray(String enumVal) {

        int length = 0;
        if (this.enumVals != null) {
            length = this.enumVals.length;
        }

        // Each call allocates an array one longer and copies the old entries, so adding n values
        // one at a time copies 0+1+...+(n-1) elements in all.
        String[] newEnumValues = new String[length + 1];
        for (int i = 0; i < length; i++) {
            newEnumValues[i] = this.enumVals[i];
        }
        newEnumValues[length] = enumVal;

        this.enumVals = newEnumValues;
    }

    /**
     * Set the value of the property.
     *
     * @param newValue String representation of value
     * @throws ResourceException
     */
    public void setValue(String newValue) throws ResourceException {
        // Rejects NONE and out-of-range codes, because setValue(int, String) does no check of its
        // own and would otherwise leave value null without an error.
        if (!isValidType(type)) {
            throw new ResourceException("Invalid type or unspecified type --> " + type);
        }
        this.setValue(type, newValue);
    }

    /**
     * Set a specific value and a specific type for the property.
     *
     * @throws ResourceException
     */
    public void setValueObject(Object newValue, int newType)
            throws ResourceException {
        if (!isValidType(newType)) {
            throw new ResourceException("Invalid type specified --> " + newType);
        }

        // The type is assigned before copying, so if copyValue throws ClassCastException because
        // newValue's class does not fit the code (for example a Long for INT), the property keeps
        // the new type with its previous value.
        type = newType;
        value = copyValue(newValue, type);
    }

    /**
     * Set a specific value for the property.
     *
     * @throws ResourceException
     */
    public void setValueObject(Object newValue) throws ResourceException {
        // The type is inferred only while it is NONE; later calls cast to the stored type. A null
        // value with type NONE infers NONE, and the call below then throws ResourceException.
        if (type == NONE) {
            type = getType(newValue);
        }
        setValueObject(newValue, type);
    }

    /**
     * Set a specific value and a specific type for the property.
     *
     * @throws ResourceException
     */
    @SuppressWarnings("deprecation")
    public void setValue(int newType, String valueString) throws ResourceException {
        // Type and a null value are set first, so a null string clears the value, and a conversion
        // that throws leaves value null.
        type = newType;
        value = null;
        if (valueString == null) {
            return;
        }

        try {
            if (type == STRING) {
                // Numeric branches use the wrapper valueOf methods, so text that is not a number
                // or is out of the wrapper's range throws NumberFormatException, which the catch
                // below wraps.
                value = valueString;
            } else if (type == BYTE) {
                value = Byte.valueOf(valueString);
            } else if (type == SHORT) {
                value = Short.valueOf(valueString);
            } else if (type == INT) {
                value = Integer.valueOf(valueString);
            } else if (type == LONG) {
                value = Long.valueOf(valueString);
            } else if (type == UBYTE) {
                // Only the short range is enforced, so UBYTE accepts any short text, for example
                // "300" or "-5"; USHORT and UINT likewise take any int or long text.
                value = Short.valueOf(valueString);
            } else if (type == USHORT) {
                value = Integer.valueOf(valueString);
            } else if (type == UINT) {
                value = Long.valueOf(valueString);
            } else if (type == ULONG) {
                value = Long.valueOf(valueString);
            } else if (type == FLOAT) {
                value = Float.valueOf(valueString);
            } else if (type == DOUBLE) {
                value = Double.valueOf(valueString);
            } else if (type == BOOLEAN) {
                String val = null;
                // Only "Y" or "true", in any case, give true; any other text such as "yes" or "1"
                // gives false, because Boolean.valueOf(null) is false.
                if (valueString.equalsIgnoreCase("Y") || valueString.equalsIgnoreCase("true")) {
                    val = "true";
                }

                value = Boolean.valueOf(val);
            } else if (type == HEXBINARY) {
                // Hex digits in either case, two per byte; see convertFromHexString for the
                // pairing rule.
                value = convertFromHexString(valueString);
            } else if (type == BASE64BIN) {
                // Stored as the text given; no Base64 decoding or validation takes place.
                value = valueString;
            } else if (type == DATE) {
                try {
                    // Unlike the other types, an unparseable date is only logged at FINEST and
                    // value stays null; no exception reaches the caller.
                    value = dropMillisecs(parse(dateFormatter, valueString));
                } catch (Throwable t) {
                    MYLOGGER.log(Level.FINEST, null, t);
                }

            } else if (type == TIME) {
                try {
                    value = dropMillisecs(parse(timeFormatter, valueString));
                } catch (Throwable t) {
                    MYLOGGER.log(Level.FINEST, null, t);
                }
            } else if (type == DATETIME) {
                // parseDate(String) throws ResourceException for text it cannot read; that is an
                // Exception, so the catch below wraps it once more with the property name.
                value = parseDate(valueString);
            } else if (type == TOKENS) {
                // Splits on ';' with StringTokenizer, which skips empty tokens: "a;;b;" gives
                // {"a", "b"}.
                StringTokenizer tokenizer = new StringTokenizer(valueString, ";");

                String[] temp = new String[tokenizer.countTokens()];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = tokenizer.nextToken();
                }
                value = temp;
            } else if (type == STRINGARRAY) {
                // String arrays look like the following:
                // { 'alpha', 'beta' }
                String[] sub = parseDelimitedList(valueString);
                for (int i = 0; i < sub.length; i++) {
                    // parseDelimitedList leaves the quotes on each element, for example 'alpha';
                    // dropping the first and last character gives alpha. An empty element "" would
                    // make substring throw.
                    sub[i] = sub[i].substring(1, sub[i].length() - 1);
                }
                value = sub;
            } else if (type == INTARRAY) {
                // Numeric arrays expect the getValueString layout, so "{ 1, 2, 3 }" yields the
                // tokens "1", "2", "3" and then int[]{1, 2, 3}.
                String[] sub = parseDelimitedList(valueString);
                int[] tmp = new int[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Integer.parseInt(sub[i]);
                }
                value = tmp;
            } else if (type == LONGARRAY) {
                String[] sub = parseDelimitedList(valueString);
                long[] tmp = new long[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Long.parseLong(sub[i]);
                }
                value = tmp;
            } else if (type == BYTEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                byte[] tmp = new byte[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Byte.parseByte(sub[i]);
                }
                value = tmp;
            } else if (type == SHORTARRAY) {
                String[] sub = parseDelimitedList(valueString);
                short[] tmp = new short[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Short.parseShort(sub[i]);
                }
                value = tmp;
            } else if (type == BOOLEANARRAY) {
                String[] sub = parseDelimitedList(valueString);
                boolean[] tmp = new boolean[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    // Same rule as BOOLEAN: only "True" or "Y", in any case, give true.
                    tmp[i] = (sub[i].equalsIgnoreCase("True")
                            || sub[i].equalsIgnoreCase("Y")) ? true : false;
                }
                value = tmp;
            } else if (type == DOUBLEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                double[] tmp = new double[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Double.parseDouble(sub[i]);
                }
                value = tmp;
            } else if (type == FLOATARRAY) {
                String[] sub = parseDelimitedList(valueString);
                float[] tmp = new float[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Float.parseFloat(sub[i]);
                }
                value = tmp;
            } else if (type == DATEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                Date[] tmp = new Date[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    try {
                        // A bad element is logged and left null; the remaining elements are still
                        // parsed and the array is stored.
                        tmp[i] = dropMillisecs(parse(dateFormatter, sub[i]));
                    } catch (Throwable t) {
                        MYLOGGER.log(Level.FINEST, null, t);
                    }
                }
                value = tmp;
            } else if (type == DATETIMEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                Date[] tmp = new Date[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    // Unlike DATEARRAY and TIMEARRAY, a bad element here throws from parseDate and
                    // the whole call fails with ResourceException.
                    tmp[i] = parseDate(sub[i]);
                }
                value = tmp;
            } else if (type == TIMEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                Date[] tmp = new Date[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    try {
                        tmp[i] = dropMillisecs(parse(timeFormatter, sub[i]));
                    } catch (Throwable t) {
                        MYLOGGER.log(Level.FINEST, null, t);
                    }
                }
                value = tmp;
            } else if (type == UBYTEARRAY) {
                String[] sub = parseDelimitedList(valueString);
                // Stored as short[] like SHORTARRAY; USHORTARRAY uses int[] and UINTARRAY and
                // ULONGARRAY long[], matching the casts in getArrayObjectAsList and
                // getValueString.
                short[] tmp = new short[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Short.parseShort(sub[i]);
                }
                value = tmp;
            } else if (type == USHORTARRAY) {
                String[] sub = parseDelimitedList(valueString);
                int[] tmp = new int[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Integer.parseInt(sub[i]);
                }
                value = tmp;
            } else if (type == UINTARRAY) {
                String[] sub = parseDelimitedList(valueString);
                long[] tmp = new long[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Long.parseLong(sub[i]);
                }
                value = tmp;
            } else if (type == ULONGARRAY) {
                String[] sub = parseDelimitedList(valueString);
                long[] tmp = new long[sub.length];
                for (int i = 0; i < sub.length; i++) {
                    tmp[i] = Long.parseLong(sub[i]);
                }
                value = tmp;
            } else if (type == HEXBINARYARRAY) {
                String[] sub = parseDelimitedList(valueString);
                byte[][] tmp = new byte[sub.length][];
                for (int i = 0; i < sub.length; i++) {
                    // Each element is a bare hex string without quotes, as getValueString writes
                    // it.
                    tmp[i] = convertFromHexString(sub[i]);
                }
                value = tmp;
            }
        } catch (Exception e) {
            // Every exception from the branches above, such as NumberFormatException or
            // StringIndexOutOfBoundsException from malformed array text, is wrapped with the
            // property name and the original as cause.
            String errorString = "Property.setValue(): "
                    + "Exception setting property " + getName()
                    + " to valueString " + valueString;
            throw new ResourceException(errorString, e);
        }
    }

    /*
     * Parses out a list of comma delimited string tokens.
     *
     * @param list The comma delimited list.
     * @return An array of string tokens.
     */
    protected String[] parseDelimitedList(String list) {
        // This literal is exactly what getValueString writes for an empty array: "{ " followed by
        // "}".
        if ("{ }".equals(list)) {
            // Empty arrays should be parsed as empty arrays.
            return new String[0];
        }
        // Strips the leading "{ " and trailing " }", then splits on ", ": "{ 1, 22 }" becomes "1,
        // 22" and then {"1", "22"}. Text shorter than four characters, other than "{ }", makes
        // substring throw, which setValue wraps.
        String subStr = list.substring(2, list.length() - 2);
        String[] tokens = subStr.split(", ");
        return tokens;
    }

    /**
     * Retrieve the integer type from the Java type
     *
     * @param value The value object to get the type of
     * @return The integer value for the type
     */
    protected int getType(Object value) {
        // Inference for setValueObject(Object), mapping a Java class to a type code. Checks run in
        // order and the first match wins, so a byte[] or Byte[] gives HEXBINARY, a Date gives
        // DATETIME and a Date[] DATETIMEARRAY; null and unknown classes give NONE, which
        // setValueObject rejects.
        if (value == null) {
            return NONE;
        }

        if (value instanceof String) {
            return STRING;
        } else if (value instanceof Date) {
            return DATETIME;
        } else if (value instanceof Byte) {
            return BYTE;
        } else if (value instanceof Short) {
            return SHORT;
        } else if (value instanceof Integer) {
            return INT;
        } else if (value instanceof Long) {
            return LONG;
        } else if (value instanceof Float) {
            return FLOAT;
        } else if (value instanceof Double) {
            return DOUBLE;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if ((value instanceof byte[]) || (value instanceof Byte[])) {
            return HEXBINARY;
        } else if (value instanceof String[]) {
            return STRINGARRAY;
        } else if ((value instanceof int[]) || (value instanceof Integer[])) {
            return INTARRAY;
        } else if ((value instanceof long[]) || (value instanceof Long[])) {
            return LONGARRAY;
        } else if ((value instanceof byte[]) || (value instanceof Byte[])) {
            return BYTEARRAY;
        } else if ((value instanceof short[]) || (value instanceof Short[])) {
            return SHORTARRAY;
        } else if ((value instanceof boolean[]) || (value instanceof Boolean[])) {
            return BOOLEANARRAY;
        } else if ((value instanceof double[]) || (value instanceof Double[])) {
            return DOUBLEARRAY;
        } else if ((value instanceof float[]) || (value instanceof Float[])) {
            return FLOATARRAY;
        } else if (value instanceof Date[]) {
            return DATETIMEARRAY;
        } else if ((value instanceof short[]) || (value instanceof Short[])) {
            return UBYTEARRAY;
        } else if ((value instanceof int[]) || (value instanceof Integer[])) {
            return USHORTARRAY;
        } else if ((value instanceof long[]) || (value instanceof Long[])) {
            return UINTARRAY;
        } else if ((value instanceof byte[][]) || (value instanceof Byte[][])) {
            return HEXBINARYARRAY;
        }

        return NONE;
    }

    /**
     * Retrieve the Java String value for the object with the given type
     *
     * @param value The value object
     * @param type The type to convert to
     * @return The string value for the given object
     */
    protected static String getValueString(Object value, int type) {
        // A null value yields the text "null", which getValue and toString show as is.
        if (value == null) {
            return "null";
        }

        if (type == DATE) {
            // The cast assumes value matches type; a mismatched value throws ClassCastException to
            // the caller, as do the other casts in this method.
            return format(dateFormatter, (Date) value);
        } else if (type == TIME) {
            return format(timeFormatter, (Date) value);
        } else if (type == DATETIME) {
            // Produced by parseDate(Date): date, 'T', time and the current local offset, such as
            // "…T10:00:00+01:00".
            return parseDate((Date) value);
        } else if (type == HEXBINARY) {
            // Upper-case hex, two digits per byte: {10, -1} gives "0AFF".
            return convertToHexString((byte[]) value);
        } else if (type == TOKENS) {
            // Joins tokens with ';' and no trailing separator: {"a", "b"} gives "a;b", and an
            // empty array gives "".
            String val = new String("");
            String[] tokens = (String[]) value;
            for (int i = 0; i < tokens.length; i++) {
                val = val + ((i + 1 < tokens.length) ? tokens[i] + ";" : tokens[i]);
            }
            return val;
        } else if (type == STRINGARRAY) {
            // Each element is wrapped in single quotes: {"a", "b"} gives "{ 'a', 'b' }" and an
            // empty array gives "{ }", the layouts parseDelimitedList and setValue read back.
            String[] val = (String[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append('\'');
                sb.append(val[i]);
                sb.append((i + 1 < val.length) ? "', " : "' ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == INTARRAY) {
            // Same framing without quotes: int[]{1, 2} gives "{ 1, 2 }". The numeric, boolean,
            // date and hex arrays below follow this layout.
            int[] val = (int[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Integer.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == LONGARRAY) {
            long[] val = (long[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Long.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == BYTEARRAY) {
            byte[] val = (byte[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Byte.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == SHORTARRAY) {
            short[] val = (short[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Short.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == BOOLEANARRAY) {
            boolean[] val = (boolean[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Boolean.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == DOUBLEARRAY) {
            double[] val = (double[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Double.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == FLOATARRAY) {
            float[] val = (float[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Float.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == DATEARRAY) {
            Date[] val = (Date[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(format(dateFormatter, val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == DATETIMEARRAY) {
            Date[] val = (Date[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                // Each element carries its own offset suffix, the form parseDate(String) reads
                // back per element in setValue.
                sb.append(parseDate(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == TIMEARRAY) {
            Date[] val = (Date[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(format(timeFormatter, val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == UBYTEARRAY) {
            short[] val = (short[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Short.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == USHORTARRAY) {
            int[] val = (int[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Integer.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == UINTARRAY) {
            long[] val = (long[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Long.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == ULONGARRAY) {
            long[] val = (long[]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(Long.toString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        } else if (type == HEXBINARYARRAY) {
            byte[][] val = (byte[][]) value;
            StringBuffer sb = new StringBuffer();
            sb.append("{ ");
            for (int i = 0; i < val.length; i++) {
                sb.append(convertToHexString(val[i]));
                sb.append((i + 1 < val.length) ? ", " : " ");
            }
            sb.append('}');
            return sb.toString();
        }

        // Remaining scalars, including STRING, BASE64BIN, numbers and booleans, use toString;
        // Boolean gives "true" or "false", which setValue reads back.
        return value.toString();
    }

    /**
     * Retrieve the integer value for the given string type
     *
     * @param typeString The type string
     * @return The integer type
     */
    public static int getTypeFromString(String typeString) {
        // A null or unknown name gives NONE. Matching ignores case, and the unsigned array types
        // also accept long names such as "unsignedInt[]".
        if (typeString == null) {
            return NONE;
        }

        if (typeString.equalsIgnoreCase("string")) {
            return STRING;
        } else if (typeString.equalsIgnoreCase("date")) {
            return DATE;
        } else if (typeString.equalsIgnoreCase("dateTime")) {
            return DATETIME;
        } else if (typeString.equalsIgnoreCase("time")) {
            return TIME;
        } else if (typeString.equalsIgnoreCase("byte")) {
            return BYTE;
        } else if (typeString.equalsIgnoreCase("short")) {
            return SHORT;
        } else if (typeString.equalsIgnoreCase("int")) {
            return INT;
        } else if (typeString.equalsIgnoreCase("long")) {
            return LONG;
        } else if (typeString.equalsIgnoreCase("unsignedByte")) {
            return UBYTE;
        } else if (typeString.equalsIgnoreCase("unsignedShort")) {
            return USHORT;
        } else if (typeString.equalsIgnoreCase("unsignedInt")) {
            return UINT;
        } else if (typeString.equalsIgnoreCase("unsignedLong")) {
            return ULONG;
        } else if (typeString.equalsIgnoreCase("float")) {
            return FLOAT;
        } else if (typeString.equalsIgnoreCase("double")) {
            return DOUBLE;
        } else if (typeString.equalsIgnoreCase("boolean")) {
            return BOOLEAN;
        } else if (typeString.equalsIgnoreCase("hexBinary")) {
            return HEXBINARY;
        } else if (typeString.equalsIgnoreCase("base64Binary")) {
            return BASE64BIN;
        } else if (typeString.equalsIgnoreCase("tokens")) {
            return TOKENS;
        } else if (typeString.equalsIgnoreCase("string[]")) {
            return STRINGARRAY;
        } else if (typeString.equalsIgnoreCase("int[]")) {
            return INTARRAY;
        } else if (typeString.equalsIgnoreCase("long[]")) {
            return LONGARRAY;
        } else if (typeString.equalsIgnoreCase("byte[]")) {
            return BYTEARRAY;
        } else if (typeString.equalsIgnoreCase("short[]")) {
            return SHORTARRAY;
        } else if (typeString.equalsIgnoreCase("boolean[]")) {
            return BOOLEANARRAY;
        } else if (typeString.equalsIgnoreCase("double[]")) {
            return DOUBLEARRAY;
        } else if (typeString.equalsIgnoreCase("float[]")) {
            return FLOATARRAY;
        } else if (typeString.equalsIgnoreCase("date[]")) {
            return DATEARRAY;
        } else if (typeString.equalsIgnoreCase("datetime[]")) {
            return DATETIMEARRAY;
        } else if (typeString.equalsIgnoreCase("time[]")) {
            return TIMEARRAY;
        } else if (typeString.equalsIgnoreCase("ubyte[]")
                || typeString.equalsIgnoreCase("unsignedByte[]")) {
            return UBYTEARRAY;
        } else if (typeString.equalsIgnoreCase("ushort[]")
                || typeString.equalsIgnoreCase("unsignedShort[]")) {
            return USHORTARRAY;
        } else if (typeString.equalsIgnoreCase("uint[]")
                || typeString.equalsIgnoreCase("unsignedInt[]")) {
            return UINTARRAY;
        } else if (typeString.equalsIgnoreCase("ulong[]")
                || typeString.equalsIgnoreCase("unsignedLong[]")) {
            return ULONGARRAY;
        } else if (typeString.equalsIgnoreCase("hexbinary[]")) {
            return HEXBINARYARRAY;
        }
        return NONE;
    }

    /**
     * This method will return a deep copy of the object passed to it. This object
     * must match or the type passed to this method.
     *
     * @param obj The object to copy.
     * @param type The type that the object must be. This type(int) must be one of those defined in
     *   the ResourceProperty.java file as a static member.
     * @return The same object passed to this function but of a new instance.
     */
    protected static Object copyValue(Object obj, int type) {
        // Returns an object of the storage class for type; obj must already have that class, or be
        // an array that convertArray can unbox, otherwise a ClassCastException is thrown. Boxed
        // scalars are unboxed and reboxed into an equal wrapper, and a String is immutable, so its
        // toString serves as the copy.
        if (obj == null) {
            return null;
        }

        Object copy = null;

        if (type == STRING) {
            copy = obj.toString();
        } else if (type == BYTE) {
            copy = ((Byte) obj).byteValue();
        } else if (type == SHORT) {
            copy = ((Short) obj).shortValue();
        } else if (type == INT) {
            copy = ((Integer) obj).intValue();
        } else if (type == LONG) {
            copy = ((Long) obj).longValue();
        } else if (type == UBYTE) {
            copy = ((Short) obj).shortValue();
        } else if (type == USHORT) {
            copy = ((Integer) obj).intValue();
        } else if (type == UINT) {
            copy = ((Long) obj).longValue();
        } else if (type == ULONG) {
            copy = ((Long) obj).longValue();
        } else if (type == FLOAT) {
            copy = ((Float) obj).floatValue();
        } else if (type == DOUBLE) {
            copy = ((Double) obj).doubleValue();
        } else if (type == BOOLEAN) {
            copy = ((Boolean) obj).booleanValue();
        } else if (type == HEXBINARY) {
            // convertArray turns a Byte[] into a new byte[] and returns a byte[] unchanged, so
            // this arraycopy is what keeps the stored array separate from the caller's.
            byte[] tmp1 = (byte[]) convertArray(obj, BYTE);
            byte[] tmp2 = new byte[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == BASE64BIN) {
            // Kept as the same String, with no decoding; Strings are immutable so sharing it is
            // harmless.
            copy = (String) obj;
        } else if (type == DATE) {
            // dropMillisecs returns a new Date in every case, so single date values are both
            // copied and truncated to whole seconds.
            copy = dropMillisecs((Date) obj);
        } else if (type == TIME) {
            copy = dropMillisecs((Date) obj);
        } else if (type == DATETIME) {
            copy = dropMillisecs((Date) obj);
        } else if (type == TOKENS) {
            String[] tmp1 = (String[]) convertArray(obj, STRING);
            String[] tmp2 = new String[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == STRINGARRAY) {
            String[] tmp1 = (String[]) convertArray(obj, STRING);
            String[] tmp2 = new String[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == INTARRAY) {
            int[] tmp1 = (int[]) convertArray(obj, INT);
            int[] tmp2 = new int[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == LONGARRAY) {
            long[] tmp1 = (long[]) convertArray(obj, LONG);
            long[] tmp2 = new long[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == BYTEARRAY) {
            byte[] tmp1 = (byte[]) convertArray(obj, BYTE);
            byte[] tmp2 = new byte[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == SHORTARRAY) {
            short[] tmp1 = (short[]) convertArray(obj, SHORT);
            short[] tmp2 = new short[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == BOOLEANARRAY) {
            boolean[] tmp1 = (boolean[]) convertArray(obj, BOOLEAN);
            boolean[] tmp2 = new boolean[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == DOUBLEARRAY) {
            double[] tmp1 = (double[]) convertArray(obj, DOUBLE);
            double[] tmp2 = new double[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == FLOATARRAY) {
            float[] tmp1 = (float[]) convertArray(obj, FLOAT);
            float[] tmp2 = new float[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == DATEARRAY) {
            // DATEARRAY, DATETIMEARRAY and TIMEARRAY all take the DATE path of convertArray, which
            // builds a new Date for each element; the arraycopy then adds a fresh outer array.
            Date[] tmp1 = (Date[]) convertArray(obj, DATE);
            Date[] tmp2 = new Date[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == DATETIMEARRAY) {
            Date[] tmp1 = (Date[]) convertArray(obj, DATE);
            Date[] tmp2 = new Date[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == TIMEARRAY) {
            Date[] tmp1 = (Date[]) convertArray(obj, DATE);
            Date[] tmp2 = new Date[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == UBYTEARRAY) {
            short[] tmp1 = (short[]) convertArray(obj, SHORT);
            short[] tmp2 = new short[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == USHORTARRAY) {
            int[] tmp1 = (int[]) convertArray(obj, INT);
            int[] tmp2 = new int[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == UINTARRAY) {
            long[] tmp1 = (long[]) convertArray(obj, LONG);
            long[] tmp2 = new long[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == ULONGARRAY) {
            long[] tmp1 = (long[]) convertArray(obj, LONG);
            long[] tmp2 = new long[tmp1.length];
            System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
            copy = tmp2;
        } else if (type == HEXBINARYARRAY) {
            // Inner arrays are copied one by one, so neither the outer nor any inner byte array is
            // shared with the caller; a null inner array throws NullPointerException.
            byte[][] tmp1 = (byte[][]) convertArray(obj, HEXBINARY);
            byte[][] tmp2 = new byte[tmp1.length][];
            for (int i = 0; i < tmp1.length; i++) {
                tmp2[i] = new byte[tmp1[i].length];
                System.arraycopy(tmp1[i], 0, tmp2[i], 0, tmp1[i].length);
            }
            copy = tmp2;
        }

        return copy;
    }

    /**
     * Convert array objects into their primitive arrays.
     *
     * @param array An array of objects.
     * @return A primitive array containing the objects from the object array
     *         param.
     */
    private static Object convertArray(Object array, int type) {
        // Any reference array is an Object[], so this branch unboxes each element by casting it to
        // the wrapper for the requested type; a null element or an element of another class
        // throws. An array matching no branch, such as any primitive array, is returned unchanged
        // and copyValue copies it.
        if (array instanceof Object[]) {
            Object[] objArray = (Object[]) array;
            if (type == INT) {
                int[] primArray = new int[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Integer) objArray[i]).intValue();
                }
                return primArray;
            } else if (type == SHORT) {
                short[] primArray = new short[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Short) objArray[i]).shortValue();
                }
                return primArray;
            } else if (type == BOOLEAN) {
                boolean[] primArray = new boolean[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Boolean) objArray[i]).booleanValue();
                }
                return primArray;
            } else if (type == DOUBLE) {
                double[] primArray = new double[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Double) objArray[i]).doubleValue();
                }
                return primArray;
            } else if (type == FLOAT) {
                float[] primArray = new float[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Float) objArray[i]).floatValue();
                }
                return primArray;
            } else if (type == LONG) {
                long[] primArray = new long[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Long) objArray[i]).longValue();
                }
                return primArray;
            } else if (type == BYTE) {
                byte[] primArray = new byte[objArray.length];
                for (int i = 0; i < primArray.length; i++) {
                    primArray[i] = ((Byte) objArray[i]).byteValue();
                }
                return primArray;
            } else if (type == STRING) {
                String[] stringArray = new String[objArray.length];
                for (int i = 0; i < stringArray.length; i++) {
                    stringArray[i] = (String) objArray[i];
                }
                return stringArray;
            } else if (type == DATE) {
                Date[] dateArray = new Date[objArray.length];
                for (int i = 0; i < dateArray.length; i++) {
                    // Each Date is rebuilt from its millisecond value, so the caller's Date
                    // objects are not shared.
                    dateArray[i] = new Date(((Date) objArray[i]).getTime());
                }
                return dateArray;
            } else if (type == HEXBINARY) {
                byte[][] primArray = new byte[objArray.length][];
                for (int i = 0; i < primArray.length; i++) {
                    // Only the outer array is new here; copyValue copies each inner array itself.
                    primArray[i] = (byte[]) objArray[i];
                }
                return primArray;
            }
        } else if (array instanceof Integer[]) {
            int[] primArray = new int[((Integer[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Integer[]) array)[i].intValue();
            }
            return primArray;
        } else if (array instanceof Short[]) {
            short[] primArray = new short[((Short[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Short[]) array)[i].shortValue();
            }
            return primArray;
        } else if (array instanceof Boolean[]) {
            boolean[] primArray = new boolean[((Boolean[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Boolean[]) array)[i].booleanValue();
            }
            return primArray;
        } else if (array instanceof Double[]) {
            double[] primArray = new double[((Double[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Double[]) array)[i].doubleValue();
            }
            return primArray;
        } else if (array instanceof Float[]) {
            float[] primArray = new float[((Float[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Float[]) array)[i].floatValue();
            }
            return primArray;
        } else if (array instanceof Long[]) {
            long[] primArray = new long[((Long[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Long[]) array)[i].longValue();
            }
            return primArray;
        } else if (array instanceof Byte[]) {
            byte[] primArray = new byte[((Byte[]) array).length];
            for (int i = 0; i < primArray.length; i++) {
                primArray[i] = ((Byte[]) array)[i].byteValue();
            }
            return primArray;
        }

        return array;
    }

    private static byte[] convertFromHexString(String hexString) {
        // Each pair of characters becomes one byte: "0A1f" gives {10, 31} and "ff" gives (byte)
        // 255, which is -1. The length is halved with integer division, so an odd last character
        // is ignored; a pair that is not hex throws NumberFormatException.
        String hexStr = hexString.toLowerCase();
        byte[] hexData = new byte[hexStr.length() / 2];

        for (int i = 0; i < (hexStr.length() / 2); i++) {
            hexData[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }

        return hexData;
    }

    private static String convertToHexString(byte[] hexData) {
        // Two upper-case digits per byte; an empty array gives an empty string.
        StringBuffer hexString = new StringBuffer("");
        for (int i = 0; i < hexData.length; i++) {
            hexString.append(toHexString(hexData[i]));
        }
        return hexString.toString();
    }

    private static String toHexString(byte b) {
        // Integer.toHexString sign-extends a negative byte to eight digits, so -1 gives "FFFFFFFF"
        // and the last two digits "FF" are kept; 5 gives "5", padded to "05".
        String x = Integer.toHexString(b).toUpperCase();
        if (x.length() == 0) {
            return "00";
        } else if (x.length() == 1) {
            return "0" + x;
        } else if (x.length() == 2) {
            return x;
        } else {
            return x.substring(x.length() - 2);
        }
    }

    /**
     * Check to see if a given type integer is valid.
     *
     * @param type The integer type
     * @return True if valid otherwise false
     */
    protected static boolean isValidType(int type) {
        // Accepts codes 1 to 35; NONE (0) and negative codes fail.
        return (type >= TYPE_VALUE_MIN && type <= TYPE_VALUE_MAX);
    }

    /**
     * Reads "date'T'time" with an optional zone suffix, "Z" or ±hh:mm, into a Date truncated to
     * whole seconds; null gives null. Parse failures surface as ResourceException.
     */
    public static Date parseDate(String timestamp)
            throws ResourceException {

        if (timestamp == null) {
            return null;
        }

        // The text must contain 'T'; without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which is not caught here.
        int index = timestamp.indexOf('T');
        String date = timestamp.substring(0, index);
        String time = timestamp.substring(index + 1);

        String tzString = "";
        Date theDate = null;

        if (time.charAt(time.length() - 1) == 'Z') {
            // "Z" means UTC and is turned into "+00:00", so the offset step below runs with zero.
            time = time.substring(0, time.length() - 1);
            tzString = "+00:00";
        } else if ((time.charAt(time.length() - 3) == ':')
                && ((time.charAt(time.length() - 6) == '+')
                || (time.charAt(time.length() - 6) == '-'))) {
            // For "10:00:00-05:00" the character three from the end is ':' and six from the end is
            // '-', so tzString becomes "-05:00" and time "10:00:00". Any other ending leaves
            // tzString empty.
            tzString = time.substring(time.length() - 6);
            time = time.substring(0, time.length() - 6);
        }

        try {
            // The wall-clock text is read in the JVM default zone. DateFormat.parse(String) need
            // not consume the whole text, so a fraction such as ".250" after the seconds is
            // ignored.
            theDate = parse(lclFormatter, date + " " + time);
        } catch (ParseException e) {
            throw new ResourceException(e);
        }

        if (tzString.length() != 6) {
            // No recognised zone suffix: the text is taken as local time and returned as parsed.
            return dropMillisecs(theDate);
        }
        int hour = Integer.parseInt(tzString.substring(1, 3));
        int min = Integer.parseInt(tzString.substring(4, 6));

        // For "+05:30": hour 5 and min 30 give 18,000,000 + 1,800,000 = 19,800,000 ms.
        long theOffset = (hour * 60 * 60 * 1000) + (min * 60 * 1000);
        if (tzString.startsWith("-")) {
            theOffset = -theOffset;
        }

        // The parse above read the wall time as local; adding the local offset moves it to the
        // instant where that wall time is UTC, and subtracting the suffix offset gives the true
        // instant. With local +01:00, "10:00:00+02:00" parses to 09:00 UTC, becomes 10:00 UTC,
        // then 08:00 UTC. The local offset is the one in effect now, cached up to a minute.
        return dropMillisecs(new Date(theDate.getTime() + getTimeZoneOffset() - theOffset));
    }

    /**
     * Formats in the default zone and appends the current offset, giving for example
     * "…T10:00:00+01:00" or "…T10:00:00Z"; milliseconds are not written. Null gives null.
     */
    public static String parseDate(Date timestamp) {

        if (timestamp == null) {
            return null;
        }

        String date = format(dateFormatter, timestamp);
        String time = format(timeFormatter, timestamp);
        return date + "T" + time + getTimeZoneOffsetString();
    }

    private static String format(SimpleDateFormat sdf, Date date) {
        String formattedDate = null;

        // Locking on the formatter instance serialises every thread sharing it; parse below takes
        // the same lock, so a format and a parse on one formatter never overlap.
        synchronized (sdf) {
            formattedDate = sdf.format(date);
        }

        return formattedDate;
    }

    private static Date parse(SimpleDateFormat sdf, String date) throws ParseException {
        Date parsedDate = null;

        synchronized (sdf) {
            parsedDate = sdf.parse(date);
        }

        return parsedDate;
    }

    /**
     * Truncates to a whole second and returns a new Date either way: 1,500 ms gives 1,000 ms.
     * Java's % keeps the sign, so -1,500 ms gives -1,000 ms, rounding toward the epoch. A null
     * date throws NullPointerException.
     */
    private static Date dropMillisecs(Date date) {

        if ((date.getTime() % 1000) == 0) {
            return new Date(date.getTime());
        }

        return new Date(date.getTime() - (date.getTime() % 1000));
    }

    /**
     * Both getters hold the class lock across the refresh and the read, so a caller never pairs an
     * offset from one refresh with a string from another.
     */
    private static synchronized long getTimeZoneOffset() {
        calculateTimeZoneOffset();
        return (lastCachedOffset);
    }

    private static synchronized String getTimeZoneOffsetString() {
        calculateTimeZoneOffset();
        return (lastCachedOffsetS);
    }

    private static synchronized void calculateTimeZoneOffset() {
        long currentTime = System.currentTimeMillis();
        // Refreshes when more than 60 seconds have passed since the last refresh or the clock has
        // moved backwards; the starting time of 0 forces a refresh on the first call. A
        // daylight-saving change therefore shows up within about a minute.
        if ((currentTime < lastCachedOffsetTime)
                || ((currentTime - (60 * 1000)) > lastCachedOffsetTime)) {
            Calendar cal = Calendar.getInstance();
            // ZONE_OFFSET plus DST_OFFSET is the total offset from UTC, in milliseconds, for the
            // current instant in the default zone.
            lastCachedOffset = (cal.get(Calendar.ZONE_OFFSET)
                    + cal.get(Calendar.DST_OFFSET));
            lastCachedOffsetTime = currentTime;

            // Cache the string form too
            int offset = (int) lastCachedOffset;
            if (offset == 0) {
                lastCachedOffsetS = "Z";
            } else {
                if (offset > 0) {
                    lastCachedOffsetS = "+";
                } else {
                    lastCachedOffsetS = "-";
                    offset = -offset;
                }

                // The sign is taken before dividing, so the minutes stay positive: 19,800,000 ms
                // gives 330 minutes, hours 5 and minutes 30, hence "+05:30"; -18,000,000 ms gives
                // "-" and 300 minutes, hence "-05:00".
                offset = offset / (60 * 1000);
                lastCachedOffsetS = lastCachedOffsetS + twoDigitString(offset / 60);
                lastCachedOffsetS = lastCachedOffsetS + ":";
                lastCachedOffsetS = lastCachedOffsetS + twoDigitString(offset % 60);
            }
        }
    }

    /**
     * Pads one digit with a leading zero and keeps the last two digits of longer numbers: 7 gives
     * "07" and 123 gives "23".
     */
    private static String twoDigitString(int number) {
        String val = String.valueOf(number);
        if (val.length() == 0) {
            return "00";
        } else if (val.length() == 1) {
            return "0" + val;
        } else if (val.length() == 2) {
            return val;
        } else {
            return val.substring(val.length() - 2);
        }
    }

    /**
     * Maps each array type to its element type, for example UINTARRAY to UINT, so an element can
     * be handled with the scalar rules; scalar types, TOKENS and NONE come back unchanged.
     */
    public int getNonArrayPropType() {
        if (type == STRINGARRAY) {
            return STRING;
        }
        if (type == BYTEARRAY) {
            return BYTE;
        }
        if (type == UBYTEARRAY) {
            return UBYTE;
        }
        if (type == SHORTARRAY) {
            return SHORT;
        }
        if (type == USHORTARRAY) {
            return USHORT;
        }
        if (type == INTARRAY) {
            return INT;
        }
        if (type == UINTARRAY) {
            return UINT;
        }
        if (type == LONGARRAY) {
            return LONG;
        }
        if (type == ULONGARRAY) {
            return ULONG;
        }
        if (type == FLOATARRAY) {
            return FLOAT;
        }
        if (type == DOUBLEARRAY) {
            return DOUBLE;
        }
        if (type == BOOLEANARRAY) {
            return BOOLEAN;
        }
        if (type == HEXBINARYARRAY) {
            return HEXBINARY;
        }
        if (type == DATETIMEARRAY) {
            return DATETIME;
        }
        if (type == DATEARRAY) {
            return DATE;
        }
        if (type == TIMEARRAY) {
            return TIME;
        }
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ResourceProperty)) {
            return false;
        }

        ResourceProperty property = (ResourceProperty) obj;

        // Names compare ignoring case and types must match exactly; this object's name must not be
        // null.
        if ((type == property.type)
                && name.equalsIgnoreCase(property.name)) {

            // One null and one non-null value never match; two null values fall through to true.
            if (((value == null) && (property.value != null))
                    || ((value != null) && (property.value == null))) {
                return false;
            }

            // When the values differ by equals, as two arrays with the same contents do, their
            // getValue texts are compared: two int[]{1, 2} both give "{ 1, 2 }". Any Throwable
            // while formatting, such as a ClassCastException from a value that does not fit its
            // type, counts as unequal.
            if ((value != property.value) && ((value == null) || (!value.equals(property.value)))) {
                try {
                    return getValue().equals(property.getValue());
                } catch (Throwable t) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The name is hashed with case folded, so names that equalsIgnoreCase treats as equal hash
        // alike, in step with equals.
        result = prime * result + ((name == null) ? 0 : caseInsensitiveHash(name));
        result = prime * result + type;
        // Object arrays hash by content with Arrays.hashCode; a primitive array is wrapped in a
        // one-element Object[] so that deepHashCode hashes it by content too; other values use
        // their own hashCode.
        result = prime
                * result
                + ((value == null) ? 0
                        : (value instanceof Object[]) ? Arrays.hashCode((Object[]) value)
                        // primitive arrays are hashed by content as well
                        : value.getClass().isArray() ? Arrays.deepHashCode(new Object[] { value })
                        : value.hashCode());
        return result;
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper- then lower-casing each char mirrors the per-character test of
            // String.equalsIgnoreCase, so characters it treats as equal fold to the same code
            // here.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return toString("");
    }

    protected String toString(String indent) {
        String tempValue;

        if (value == null) {
            tempValue = "null";
        } else {
            // Value text comes from getValue, so arrays print in their "{ ... }" layout and dates
            // with their offset.
            tempValue = getValue();
        }

        // Name and type name go through ResourceUtilities.correctSize with widths 20 and 15 before
        // the value is appended.
        return new StringBuffer("Name: ").append(ResourceUtilities.correctSize(name, 20))
                .append("  Type: ").append(ResourceUtilities.correctSize(getTypeString(), 15))
                .append("  Value: ").append(tempValue).toString();
    }

    @Override
    public int compareTo(Object obj) {
        // Orders by value only; name and type are ignored, so this can return 0 for properties
        // equals treats as different. A null or a non-property argument makes this one compare
        // greater.
        if (obj == null) {
            return 1;
        }

        if (!(obj instanceof ResourceProperty)) {
            return 1;
        }

        ResourceProperty property = (ResourceProperty) obj;

        // Null values sort first, and two nulls compare equal.
        if ((value == null) && (property.value == null)) {
            return 0;
        } else if ((value == null) && (property.value != null)) {
            return -1;
        } else if ((value != null) && (property.value == null)) {
            return 1;
        }

        // Same-class Comparable values use their natural order; otherwise the toString forms are
        // compared, so Integer 2 against Long 10 compares "2" with "10" and puts 2 after 10.
        if ((value instanceof Comparable) && (property.value instanceof Comparable)
                && value.getClass().equals(property.value.getClass())) {
            return ((Comparable) value).compareTo(property.value);
        } else if (null != property.value) {
            return value.toString().compareTo(property.value.toString());
        } else {
            return -1;
        }
    }
}
