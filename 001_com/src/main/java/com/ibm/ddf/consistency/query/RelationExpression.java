/*
 * Builds one node of a binary tree from a textual selection query and evaluates it as a set. Each
 * node parses its left text and optional right text into subexpressions through QueryParser.parse,
 * passing down a shared root that is the topmost node. Evaluation queries the left side, then the
 * right side when an operator is present. It joins the two result sets by union for OR and by
 * intersection for AND. A node without an operator just yields its left result.
 */
package com.ibm.ddf.consistency.query;

import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationExpression implements IExpression {

    private IExpression left; // *** Needed even if no operator was specified
    private RelOperationType op; // *** Can be null if that expression is a terminating one
    private IExpression right; // *** Can be null
    private IExpression root; // *** Points to the root tree of this current tree

    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    public enum RelOperationType {
        /**
         * Each logical operation has a word form and a symbol form, and the evaluation below
         * treats the two forms alike.
         */
        OR("OR"), AND("AND"), OR_OP("||"), AND_OP("&&");
        private final String value;

        private RelOperationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        // Error if operation does not exist
        public static RelOperationType getOp(String relationOp) throws SearchException {
            // The match is exact and case-sensitive after trimming, so "or" throws while " OR "
            // matches.
            for (RelOperationType op : RelOperationType.values()) {
                if (op.getValue().equals(relationOp.trim())) {
                    return op;
                }
            }
            throw new SearchException("*** Not valid operator for property: " + relationOp + "in query ***");
        }
    }

    public RelationExpression(IExpression root, String leftquery, RelOperationType op, String rightQuery) throws SearchException {
        // Each side must be longer than two characters; for example "()" or "a=" is rejected
        // before any parsing.
        if (leftquery == null || rightQuery == null || leftquery.length() <= 2 || rightQuery.length() <= 2) {
            throw new SearchException("*** Not valid expression query ***");
        }
        String lQuery = leftquery, rQuery = rightQuery;
        // A null root marks this node as the top of the tree, so it becomes the root that every
        // nested node receives.
        this.root = (root == null) ? this : root;
        // *** In case there are left and right expressions inside parenthesis ()
        if (leftquery.startsWith(Character.toString('('))) {
            // Drops the first and last characters, so "(x=1)" becomes "x=1" before it is parsed
            // again.
            lQuery = leftquery.substring(1, leftquery.length() - 1);
        }
        if (rightQuery.startsWith(Character.toString('('))) {
            rQuery = rightQuery.substring(1, rightQuery.length() - 1);
        }
        // The left side is parsed before the right, and a SearchException from either side escapes
        // the constructor.
        this.left = QueryParser.parse(this.root, lQuery);
        this.op = op;
        this.right = QueryParser.parse(this.root, rQuery);
    }

    // Terminating, no operator and right node left as null
    public RelationExpression(IExpression root, String leftquery) throws SearchException {
        if (leftquery == null || leftquery.length() <= 2) {
            throw new SearchException("*** Not valid expression query ***");
        }
        this.root = (root == null) ? this : root;
        String lQuery = leftquery;
        // *** In case there is left expression inside parenthesis ()
        if (leftquery.startsWith(Character.toString('('))) {
            lQuery = leftquery.substring(1, leftquery.length() - 1);
        }
        this.left = QueryParser.parse(this.root, lQuery);
        this.op = null;
        this.right = null;
    }

    public Set<ResourceInstance> query(String pResourceType, IDSInvoker pDSInvoker) throws SearchException {
        Set<ResourceInstance> leftResultSet = null;
        Set<ResourceInstance> rightResultSet = null;
        if (left == null) {
            throw new SearchException("*** Relation Expression operation is set to: " + op + " while right node does not exist ***");
        }
        // The left side is always evaluated; the right side is evaluated only when an operator is
        // set.
        leftResultSet = left.query(pResourceType, pDSInvoker);
        if (op != null) {
            if (right == null) {
                throw new SearchException("*** Relation Expression operation is set to: " + op + " while right node does not exist ***");
            }
            rightResultSet = right.query(pResourceType, pDSInvoker);
        }
        // For a terminating node rightResultSet stays null, so the left result comes back
        // unchanged.
        return computeRelationQuery(leftResultSet, rightResultSet);
    }

    private Set<ResourceInstance> computeRelationQuery(Set<ResourceInstance> left, Set<ResourceInstance> right) {
        // The left set is modified in place and returned; no new set is created.
        Set<ResourceInstance> resultSet = left;
        if (right != null) {
            switch (op) {
            case OR:
            case OR_OP:
                // Union: a left set {a,b} and a right set {b,c} give {a,b,c}.
                resultSet.addAll(right);
                break;
            case AND:
            case AND_OP:
                // Intersection: a left set {a,b} and a right set {b,c} give {b}.
                resultSet.retainAll(right);
                break;
            default:
                MYLOGGER.log(Level.SEVERE, op + " is Invalid Operator");
            }
        }
        return resultSet;
    }
}
