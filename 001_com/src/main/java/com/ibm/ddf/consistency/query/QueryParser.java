package com.ibm.ddf.consistency.query;

import com.ibm.ddf.utils.DDFLogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Parser/Evaluator for queries used by the Consistency tool. It supports a recursive expression of query trees.
 *
 */
public class QueryParser {

  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  private String query;
  private PushbackInputStream stream;
  private int position;

  /**
   * Sole constructor
   * @param query the query string to be processed
   */
  public QueryParser(String query) {

    this.query = query;
    // The stream replays the query one character at a time, and position tracks the index of the
    // last character read.
    stream = (query == null) ? null
        : new PushbackInputStream(new ByteArrayInputStream(query.getBytes (StandardCharsets.UTF_16BE)));
  }

  /**
   * parse the query string using the simple query language
   * @param root root expression
   * @return The IExpression Object built from query
   * @throws SearchException if a problem occurs
   */
  public IExpression parse(IExpression root) throws SearchException {

    if ((query == null) || (query.length() == 0)) {
      return null;
    }
    String leftString = "";
    int openPar = 0;
    int closePar = 0;
    int c = -1;
    // Starts at -1 so that after the first readchar it equals 0, the index of that character.
    position = -1;
    c = readchar();
    // Leading whitespace is skipped. A query of only whitespace yields null.
    while ((Character.isWhitespace((char) c))) {
      c = readchar ();
      if (c == -1) {
        return null;
      }
    }
    while (c != -1) {
      if (c == '(') {
        openPar++;
      } else if (c == ')') {
        closePar++;
      }
      leftString = leftString + (char) c;
      // If the first non-blank character is not '(', the whole query is one property expression:
      // property, operator, then the value. For example "name = my host" gives name, =, "my host".
      if (openPar == 0) {
        // With a limit of 10, any text beyond the ninth space stays unsplit in the last item.
        String[] items = query.split(" ", 10);
        items = removeEmptyItems(items);
        if (items.length >= 3) {
          PropertyExpression.validateExpression(items[0], items[1], items[2]);
          PropertyExpression.OperatorType op = PropertyExpression.OperatorType.getOp(items[1]);
          return new PropertyExpression(items[0], op, readValue(items));
        } else {
          throw new SearchException("*** Not valid expression query: " + query + " ***");
        }
      } else if ((openPar > 0) && (openPar == closePar)) {
        RelationExpression.RelOperationType operation = readRelOperation();
        if (operation == null) {
          return new RelationExpression(root, leftString);
        }
        String rightString = query.substring(position);
        return new RelationExpression(root, leftString, operation, rightString);
      }
      c = readchar ();
    }
    // Input ended inside an open group.
    if (openPar > closePar) {
      throw new SearchException("*** Not valid expression query: " + query + " ***");
    }
    return null;
  }

  /**
   * @param root root expression
   * @param query query string
   * @return The expression object made from the query string
   * @throws SearchException if a problem occurs
   */
  public static IExpression parse(IExpression root, String query) throws SearchException {
    MYLOGGER.info("Entering: " + query);
    String prepQuery = prepareQuery(query);
    QueryParser parser = new QueryParser(prepQuery);
    IExpression tree = parser.parse(root);
    MYLOGGER.info("Exiting: " + query);
    return tree;
  }

  /**
   * Pads operator text with spaces so that "property<=value" splits into separate items. For
   * example "a<=5" becomes "a <  = 5" and is then rejoined to "a <= 5".
   */
  private static String prepareQuery(String query) {
    String prepQuery;
    // put white spaces around all operators so that items written together such as
    // "property<=value" are split apart
    PropertyExpression.OperatorType[] ops = PropertyExpression.OperatorType.values();
    prepQuery = query;
    if (prepQuery == null) {
      return null;
    }
    for (PropertyExpression.OperatorType operatorType : ops) {
      // A word operator is padded only where it stands alone, so that "equals" inside
      // "not-equals" or "contains" inside "array-contains" stays whole
      String opRegex = Character.isLetter(operatorType.getValue().charAt(0))
          ? "(?<![\\w-])" + operatorType.getValue() + "(?![\\w-])" : operatorType.getValue();
      prepQuery = prepQuery.replaceAll(opRegex, " "+operatorType.getValue() + " ");
    }

    // Rejoin the compound operators that the padding above split apart:
    // ">=", "<=" and "!="
    prepQuery = prepQuery.replaceAll(">  =", PropertyExpression.OperatorType.GREATER_THAN_OR_EQUALS.getValue());
    prepQuery = prepQuery.replaceAll("<  =", PropertyExpression.OperatorType.LESS_THAN_OR_EQUALS.getValue());
    prepQuery = prepQuery.replaceAll("! =", PropertyExpression.OperatorType.NOT_EQUALS.getValue());
    // Now pad the AND and OR relation operators as well
    RelationExpression.RelOperationType[] rels = RelationExpression.RelOperationType.values();
    for (RelationExpression.RelOperationType relOperationType : rels) {
      // Only relation types whose text equals the AND or OR name are padded.
      if (relOperationType.getValue().equals(RelationExpression.RelOperationType.AND.toString()) || 
          relOperationType.getValue().equals(RelationExpression.RelOperationType.OR.toString())) {
        prepQuery = prepQuery.replaceAll("(?<![\\w-])" + relOperationType.getValue() + "(?![\\w-])",
            " "+relOperationType.getValue() + " ");
      }
    }
    return prepQuery;
  }

  /**
   * Consecutive spaces produce empty items from split, and these are dropped here.
   */
  private String[] removeEmptyItems(String[] items) {
    ArrayList<String> validItems = new ArrayList<String>();
    for (String item : items) {
      item = item.trim();
      if (!item.isEmpty()) {
        validItems.add(item);
      }
    }
    return validItems.toArray(new String[validItems.size()]);
  }

  /**
   * Joins items from index 2 with single spaces, so runs of spaces inside a value collapse to one.
   */
  private String readValue(String[] expression) {
    StringBuffer value = new StringBuffer();
    String item = expression[2];
    value.append(item);
    for (int i = 3 ; i < expression.length; i++) {
      item = expression[i].trim();
      if (!item.isEmpty()) {
        value.append(' ');
        value.append(expression[i]);
      }
    }
    return value.toString();
  }

  /**
   * Returns null at end of input, meaning no relation follows the group. The whitespace character
   * that ends the operator is consumed.
   */
  private RelationExpression.RelOperationType readRelOperation() throws SearchException  {

    StringBuffer op = new StringBuffer("");
    // First eat up white spaces
    int c = readchar ();
    if (c == -1) {
      return null;
    }
    while (Character.isWhitespace((char) c)) {
      c = readchar();
      if (c == -1) {
        return null;
      }
    }
    // Then take out the actual operator up to the next white space
    while (!Character.isWhitespace((char) c)) {
      op.append((char) c);
      c = readchar();
      if (c == -1) {
        break;
      }
    }
    return RelationExpression.RelOperationType.getOp(op.toString ());
  }

  /**
   * An IOException is treated like end of stream. position is still advanced on the -1 read.
   */
  private int readchar() {

    int c;
    try {
      c = stream.read();
      if (c != -1) {
        c = (c << 8) | stream.read();
      }
    } catch (IOException exc) {
      return -1;
    }
    position++;
    return c;
  }
}
