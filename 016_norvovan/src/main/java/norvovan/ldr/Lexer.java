/*
 * Turns a character stream into tokens for the parser, returning one token per yylex call; getLVal
 * gives the semantic value of the token just returned. A three-state machine tracks whether
 * characters are ordinary, inside a quoted literal, or inside a '#' comment that runs to the end
 * of the line, and that state carries over from one call to the next. Ordinary characters collect
 * in a buffer until a delimiter ends the word: whitespace, a quote, '#' or single-character
 * punctuation. translateString then classifies the word as a keyword, variable, natural number,
 * identifier or glob. When punctuation ends a word, its token is held back and returned on the
 * following call.
 */
package norvovan.ldr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * LDR lexer.
 */
public class Lexer implements Parser.Lexer {
    /**
     * Only the state survives between calls; the word buffer is rebuilt on each call, so a word
     * never spans two calls.
     */
    enum State { NORMAL, COMMENT, LITERAL };

    private State state = State.NORMAL;
    private InputStreamReader sourceReader;
    private Object yylval = null;
    /**
     * Punctuation token that ended a word; the next call returns it before reading any more input.
     */
    private Integer nextToken = null;
    /**
     * A letter followed by letters, digits, underscores or hyphens; matches() requires the whole
     * string to fit.
     */
    private static Pattern identifierPattern = Pattern.compile("\\p{Alpha}[\\w\\-]*");
    private static Pattern naturalPattern = Pattern.compile("\\d+");

    public Lexer(InputStream source) {
        this.sourceReader = new InputStreamReader(source);
    }

    public Object getLVal() {
        return yylval;
    }

    public int yylex() throws IOException {
        // Cleared so that punctuation tokens and EOF carry a null value.
        yylval = null;

        // if we deferred a token from last run return that
        if (nextToken != null) {
            Integer retVal = nextToken;
            nextToken = null;
            return retVal;
        }

        StringBuffer sb = new StringBuffer();
        // Stops when the reader reports end of input.
        int currentChar;
        while ((currentChar = sourceReader.read()) != -1) {
            switch (state) {
                case LITERAL: {
                    // The closing quote yields the buffered text, so '' gives an empty string; a
                    // quote cannot appear inside a literal.
                    if (currentChar == '\'') {
                        state = State.NORMAL;
                        yylval = sb.toString();
                        return Parser.LITERAL;
                    }
                    // A literal must close on the line where it opened.
                    if (currentChar == '\n') {
                        throw new IOException("unterminated literal " + sb.toString());
                    }
                    sb.append((char) currentChar);
                    break;
                }
                case COMMENT: {
                    // The newline that ends a comment is consumed too; comment text is discarded.
                    if (currentChar == '\n') {
                        state = State.NORMAL;
                    }
                    break;
                }
                case NORMAL: {
                    // A quote directly after a word, as in abc'x', returns abc now; the literal
                    // itself is read on the next call because the state is already LITERAL.
                    if (currentChar == '\'') {
                        state = State.LITERAL;
                        if (sb.length() > 0) {
                            String value = sb.toString();
                            yylval = value;
                            return translateString(value);
                        }
                        break;
                    }
                    if (currentChar == '#') {
                        state = State.COMMENT;
                        if (sb.length() > 0) {
                            String value = sb.toString();
                            yylval = value;
                            return translateString(value);
                        }
                        break;
                    }
                    // Whitespace only separates words; a run of it produces no token.
                    if (Character.isWhitespace(currentChar)) {
                        if (sb.length() > 0) {
                            String value = sb.toString();
                            yylval = value;
                            return translateString(value);
                        }
                        break;
                    }
                    // Example: for foo( the word foo is returned now and LPAREN on the next call
                    // through nextToken.
                    Integer token = translateChar(currentChar);
                    if (token != null) {
                        if (sb.length() > 0) {
                            nextToken = token;
                            String value = sb.toString();
                            yylval = value;
                            return translateString(value);
                        }
                        return token;
                    }
                    // Any other character, such as '$', '*' or '-', becomes part of the word.
                    sb.append((char) currentChar);
                    break;
                }
            }
        }
        // End of input inside a literal is an error, while inside a comment it simply ends the
        // input.
        if (state == State.LITERAL) {
            throw new IOException("unterminated literal " + sb.toString());
        }
        // A last word with no delimiter after it is still returned; EOF follows on the next call.
        if (sb.length() > 0) {
            String value = sb.toString();
            yylval = value;
            return translateString(value);
        }
        return Parser.EOF;
    }

    public void yyerror(String s) {
    }

    /**
     * Returns null for characters that do not form a token on their own. ':' reads one extra
     * character directly from the reader, so := becomes DEFINE, while : followed by anything else,
     * including end of input, is an error.
     */
    private Integer translateChar(int value) throws IOException {
        switch(value) {
            case '{': return Parser.LBRACE;
            case '}': return Parser.RBRACE;
            case '(': return Parser.LPAREN;
            case ')': return Parser.RPAREN;
            case '\'': return Parser.LITERAL;
            case ',': return Parser.COMMA;
            case '.': return Parser.DOT;
            case '|': return Parser.GUARD;
            case ':':
                Integer nextChar = this.sourceReader.read();
                if (nextChar != '=') {
                    throw new IOException("expected '=' to follow ':'");
                }
                return Parser.DEFINE;
        }
        return null;
    }

    /**
     * The order of the checks matters: the '$' prefix comes first, then keywords, which would
     * otherwise match the identifier pattern, then numbers, identifiers and globs. A variable is
     * '$' followed by digits ($1) or by an identifier ($x); a bare $ is malformed.
     */
    private Integer translateString(String value) throws IOException {
        if (value.startsWith("$")) {
            String variable = value.substring(1);
            if (naturalPattern.matcher(variable).matches()) {
                return Parser.VARIABLE;
            }
            if (identifierPattern.matcher(variable).matches()) {
                return Parser.VARIABLE;
            }
            throw new IOException("malformed variable " + value);
        }

        if (value.equals("logger")) return Parser.LOGGER;
        if (value.equals("function")) return Parser.FUNCTION;
        if (value.equals("predicate")) return Parser.PREDICATE;
        if (value.equals("relation")) return Parser.RELATION;

        if (value.equals("union")) return Parser.UNION;
        if (value.equals("intersection")) return Parser.INTERSECTION;
        if (value.equals("composition")) return Parser.COMPOSITION;
        if (value.equals("inverse")) return Parser.INVERSE;

        if (value.equals("all")) return Parser.ALL;
        if (value.equals("exists")) return Parser.EXISTS;
        if (value.equals("in")) return Parser.IN;

        if (value.equals("not")) return Parser.NOT;
        if (value.equals("and")) return Parser.AND;
        if (value.equals("or")) return Parser.OR;
        if (value.equals("equals")) return Parser.EQUALS;
        if (value.equals("contains")) return Parser.CONTAINS;

        // The value is replaced by its integer, so 42 gives Integer 42; a digit string beyond int
        // range makes parseInt throw NumberFormatException.
        if (naturalPattern.matcher(value).matches()) {
            yylval = Integer.parseInt((String) yylval);
            return Parser.NATURAL;
        }
        if (identifierPattern.matcher(value).matches()) {
            return Parser.IDENTIFIER;
        }

        // '*' is permitted in tokens
        if (value.matches("[\\w\\-*]+")) {
            // Catches words the earlier patterns reject, such as user-* or 1a, which is not
            // natural and does not start with a letter.
            return Parser.GLOB;
        }
        // A word with any other character, such as '@' or '/', is rejected.
        throw new IOException("invalid token " + value);
    }
}
