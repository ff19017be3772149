package norvovan.ldr;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public class Parser {
    public static final String bisonVersion = "2.4.1";
    
    public static final String bisonSkeleton = "lalr1.java";

  /**
   * When true, a syntax error message names the unexpected token and, when there are fewer than
   * five, the tokens expected.
   */
  public boolean errorVerbose = false;

  /** token number */
  public final static int
    EOF = 0,
    LOGGER = 258,
    FUNCTION = 259,
    PREDICATE = 260,
    RELATION = 261,
    NATURAL = 262,
    IDENTIFIER = 263,
    GLOB = 264,
    DEFINE = 265,
    UNION = 266,
    INTERSECTION = 267,
    INVERSE = 268,
    COMPOSITION = 269,
    LITERAL = 270,
    LPAREN = 271,
    RPAREN = 272,
    LBRACE = 273,
    RBRACE = 274,
    COMMA = 275,
    GUARD = 276,
    VARIABLE = 277,
    DOT = 278,
    ALL = 279,
    EXISTS = 280,
    IN = 281,
    NOT = 282,
    AND = 283,
    OR = 284,
    EQUALS = 285,
    CONTAINS = 286;

  /** The scanner supplying the tokens. */
  private Lexer yylexer;

  /**
   * The parser reads tokens only through this Lexer, and reports errors back through its yyerror.
   */
  public Parser (Lexer yylexer) {
    this.yylexer = yylexer;
  }

  private PrintStream yyDebugStream = System.err;

  public final PrintStream getDebugStream () { return yyDebugStream; }

  public final void setDebugStream (PrintStream s) { yyDebugStream = s; }

  /**
   * Any level above 0 traces states, tokens and reductions to the debug stream, which starts as
   * System.err.
   */
  private int yydebug = 0;

  /** Returned by a Bison action in order to stop the parsing process and
   *  return success (<tt>true</tt>).  */
  public static final int YYACCEPT = 0;

  /** Returned by a Bison action in order to stop the parsing process and
   *  return failure (<tt>false</tt>).  */
  public static final int YYABORT = 1;

  /** Returned by a Bison action in order to start error recovery without
   *  printing an error message.  */
  public static final int YYERROR = 2;

  /** Returned by a Bison action in order to print an error message and
   *  start error recovery.  */
  public static final int YYFAIL = 3;

  /**
   * These labels continue after YYACCEPT..YYFAIL (0 to 3) because parse switches on one variable
   * that holds both kinds. Equal values would send a label into the wrong branch.
   */
  private static final int YYNEWSTATE = 4;
  private static final int YYDEFAULT = 5;
  private static final int YYREDUCE = 6;
  private static final int YYERRLAB1 = 7;
  private static final int YYRETURN = 8;

  public final int getDebugLevel () { return yydebug; }

  public final void setDebugLevel (int level) { yydebug = level; }

  private final int yylex () throws IOException {
    return yylexer.yylex ();
  }

  /**
   * Communication interface between the scanner and the Bison-generated
   * parser <tt>Parser</tt>.
   */
  public interface Lexer {
    /** Entry point for the scanner.  Returns the token identifier corresponding
     *  to the next token and prepares to return its semantic value. */
  int yylex () throws IOException;

    /** Entry point for error reporting.

        @param msg The string for the error message.
     */
  void yyerror (String msg);

    /** Semantic value of the lookahead.  */
    Object getLVal();
  }


private final class YYStack {
  private int[] stateStack = new int[16];
  private Object[] valueStack = new Object[16];

  public int size = 16;
  /**
   * -1 means empty. parse pushes state 0 first, so index 0 is always the bottom state.
   */
  public int height = -1;

  public final void push (int state, Object value) {
      height++;
      // After the increment, height equal to size means the arrays are full. Pushing the 17th
      // entry (height 16) copies 16 entries into new arrays of 32.
      if (size == height) {
        int newStateStack[] = new int[size * 2];
        System.arraycopy (stateStack, 0, newStateStack, 0, height);
        stateStack = newStateStack;

        Object[] newValueStack = new Object[size * 2];
        System.arraycopy (valueStack, 0, newValueStack, 0, height);
        valueStack = newValueStack;

        size *= 2;
      }

      stateStack[height] = state;
      valueStack[height] = value;
    }

    public final void pop () {
      // The value slot is left as it is; the next push overwrites it.
      height--;
    }

    public final void pop (int num) {
      // Drop references to popped values so they can be garbage collected.
      if (0 < num)
        Arrays.fill (valueStack, height - num + 1, height, null);
      height -= num;
    }

    /**
     * i counts down from the top: stateAt(0) is the current state and stateAt(1) the one beneath
     * it.
     */
    public final int stateAt (int i) {
      return stateStack[height - i];
    }

    public final Object valueAt (int i) {
      return valueStack[height - i];
    }

    // Print the state stack on the debug stream.
    public void print (PrintStream out) {
      out.print ("Stack now");
      for (int i = 0; i < height; i++) {
        out.print (' ');
        out.print (stateStack[i]);
      }
      out.println ();
    }
  }

    // Error handling routine.
    protected final void yyerror (String msg) {
      // Reporting does not stop the parse; error recovery follows.
      yylexer.yyerror (msg);
    }

  protected final void yycdebug (String s) {
    if (yydebug > 0)
      yyDebugStream.println (s);
  }

  /**
   * Whether error recovery is being done.  In this state, the parser
   * reads token until it reaches a known state, and then restarts normal
   * operation.
   */
  private int yyerrstatus_ = 0;

  /**
   * True if recovering from a syntax error.
   */
  public final boolean recovering () {
    // True while fewer than three tokens have been shifted since the last error.
    if (yyerrstatus_ != 0)
      return true;
    else
      return false;
  }

  /* Value of yypact_ for states that only have a default action.  */
  private static final byte yypact_ninf_ = -63;

  /**
   * Run the semantic action of rule YYN and push the resulting state.
   */
  private int yyaction (int yyn, YYStack yystack, int yylen) 
  {
    Object yyval;

  // The default value is the first symbol of the right side. With yylen 3 the top three entries
  // hold $1..$3, so valueAt(2) is $1. An empty rule has no entries of its own, so it takes the
  // value on top of the stack, which belongs to the state beneath it.
  if (yylen > 0)
    yyval = yystack.valueAt (yylen - 1);
  else
    yyval = yystack.valueAt (0);

  yy_reduce_print (yyn, yystack);

  switch (yyn)
    {
  case 2:
// The new LDR is both the reduced value and result. Later declarations add to it in place, so
// getResult returns the same tree.
if (yyn == 2) 
      yyval = result = new LDR();
  break;

  case 3:
// This action assigns nothing, so the reduction keeps the default valueAt(1), the LDR itself. All
// declarations therefore build on the same object.
if (yyn == 3) 
       ((LDR) yystack.valueAt (1)).addLoggerDeclaration((String) yystack.valueAt (0)); 
  break;

  case 4:
if (yyn == 4) 
       { ((LDR) yystack.valueAt (1)).addFunctionDefinition((FunctionDefinition) yystack.valueAt (0)); yyval = (LDR) yystack.valueAt (1); }
  break;

  case 5:
if (yyn == 5) 
       { ((LDR) yystack.valueAt (1)).addPredicateDefinition((PredicateDefinition) yystack.valueAt (0)); yyval = (LDR) yystack.valueAt (1); }
  break;

  case 6:
if (yyn == 6) 
       { ((LDR) yystack.valueAt (1)).addRelationDefinition((RelationDefinition) yystack.valueAt (0)); yyval = (LDR) yystack.valueAt (1); }
  break;

  case 7:
if (yyn == 7) 
yyval = (LDR) yystack.valueAt (1);
  break;

  case 8:
if (yyn == 8) 
yyval = (String) yystack.valueAt (0);
  break;

  case 9:
// Offsets count back from the top of this 7-symbol right side: valueAt(5) is the second symbol,
// valueAt(3) the fourth and valueAt(0) the last.
if (yyn == 9) 
  yyval = new FunctionDefinition((String) yystack.valueAt (5), (Integer) yystack.valueAt (3), (Values) yystack.valueAt (0));
  break;

  case 10:
// In the short form there is no count, so the arity is 0.
if (yyn == 10) 
  yyval = new FunctionDefinition((String) yystack.valueAt (2), 0, (Values) yystack.valueAt (0));
  break;

  case 11:
if (yyn == 11) 
  yyval = new PredicateDefinition((String) yystack.valueAt (5), (Integer) yystack.valueAt (3), (Predicate) yystack.valueAt (0));
  break;

  case 12:
if (yyn == 12) 
  yyval = new RelationDefinition((String) yystack.valueAt (2), (RelationGenerator) yystack.valueAt (0));
  break;

  case 13:
if (yyn == 13) 
   yyval = new RelationReference((String) yystack.valueAt (0)); 
  break;

  case 14:
if (yyn == 14) 
             yyval = (RelationGraph) yystack.valueAt (0);
  break;

  case 15:
if (yyn == 15) 
             yyval = (RelationOperation) yystack.valueAt (0);
  break;

  case 16:
if (yyn == 16) 
             yyval = (RelationGenerator) yystack.valueAt (1);
  break;

  case 17:
if (yyn == 17) 
  yyval = new RelationGraph((String) yystack.valueAt (6), (String) yystack.valueAt (4), (Predicate) yystack.valueAt (1));
  break;

  case 18:
if (yyn == 18) 
yyval = (String) yystack.valueAt (0);
  break;

  case 19:
if (yyn == 19) 
yyval = (String) yystack.valueAt (0);
  break;

  case 20:
if (yyn == 20) 
  yyval = new RelationOperation(RelationOperation.Operation.INVERSE, (RelationGenerator) yystack.valueAt (0));
  break;

  case 21:
if (yyn == 21) 
  yyval = new RelationOperation(RelationOperation.Operation.UNION, (RelationGenerator) yystack.valueAt (2), (RelationGenerator) yystack.valueAt (0));
  break;

  case 22:
if (yyn == 22) 
  yyval = new RelationOperation(RelationOperation.Operation.INTERSECTION, (RelationGenerator) yystack.valueAt (2), (RelationGenerator) yystack.valueAt (0));
  break;

  case 23:
if (yyn == 23) 
  yyval = new RelationOperation(RelationOperation.Operation.COMPOSITION, (RelationGenerator) yystack.valueAt (2), (RelationGenerator) yystack.valueAt (0));
  break;

  case 24:
if (yyn == 24) 
  yyval = new OperatorPredicate(OperatorPredicate.Operator.EQUALS, (Values) yystack.valueAt (2), (Values) yystack.valueAt (0));
  break;

  case 25:
if (yyn == 25) 
  yyval = new OperatorPredicate(OperatorPredicate.Operator.CONTAINS, (Values) yystack.valueAt (2), (Values) yystack.valueAt (0));
  break;

  case 26:
if (yyn == 26) 
  yyval = new ConnectivePredicate(ConnectivePredicate.Connective.OR, (Predicate) yystack.valueAt (2), (Predicate) yystack.valueAt (0));
  break;

  case 27:
if (yyn == 27) 
  yyval = new ConnectivePredicate(ConnectivePredicate.Connective.AND, (Predicate) yystack.valueAt (2), (Predicate) yystack.valueAt (0));
  break;

  case 28:
// NOT takes a single operand, so the second operand is null.
if (yyn == 28) 
  yyval = new ConnectivePredicate(ConnectivePredicate.Connective.NOT, (Predicate) yystack.valueAt (0), null);
  break;

  case 29:
if (yyn == 29) 
  yyval = new QuantifierPredicate(QuantifierPredicate.Quantifier.ALL, (String) yystack.valueAt (3), (Values) yystack.valueAt (1), (Predicate) yystack.valueAt (0));
  break;

  case 30:
if (yyn == 30) 
  yyval = new QuantifierPredicate(QuantifierPredicate.Quantifier.EXISTS, (String) yystack.valueAt (3), (Values) yystack.valueAt (1), (Predicate) yystack.valueAt (0));
  break;

  case 31:
if (yyn == 31) 
yyval = (Predicate) yystack.valueAt (1);
  break;

  case 32:
// This registers through result, which only rule 2 sets. If rule 2 has not run, result is null and
// this throws NullPointerException.
if (yyn == 32) 
{
    yyval = new CallPredicate((Call) yystack.valueAt (0));

    result.register((CallPredicate) yyval);
}
  break;

  case 33:
if (yyn == 33) 
  yyval = new Call((String) yystack.valueAt (3), (ValuesList) yystack.valueAt (1));
  break;

  case 34:
if (yyn == 34) 
yyval = new ValuesList();
  break;

  case 35:
if (yyn == 35) 
             yyval = new ValuesList((Values) yystack.valueAt (0));
  break;

  case 36:
if (yyn == 36) 
{
    yyval = (ValuesList) yystack.valueAt (2);

    ((ValuesList) yystack.valueAt (2)).add((Values) yystack.valueAt (0));
}
  break;

  case 37:
if (yyn == 37) 
  yyval = new AttributeValues((String) yystack.valueAt (2), (String) yystack.valueAt (0));
  break;

  case 38:
if (yyn == 38) 
  yyval = new AttributeValues((String) yystack.valueAt (3), (String) yystack.valueAt (1), (String) yystack.valueAt (0));
  break;

  case 39:
if (yyn == 39) 
  yyval = new VariableValues((String) yystack.valueAt (0));
  break;

  case 40:
if (yyn == 40) 
  yyval = new LiteralValues(new LiteralList((String) yystack.valueAt (0)));
  break;

  case 41:
if (yyn == 41) 
  yyval = new LiteralValues((LiteralList) yystack.valueAt (1));
  break;

  case 42:
// As in rule 32, result must already hold the LDR.
if (yyn == 42) 
{
    yyval = new CallValues((Call) yystack.valueAt (0));

    result.register((CallValues) yyval);
}
  break;

  case 43:
if (yyn == 43) 
yyval = (String) yystack.valueAt (1) + ".";
  break;

  case 44:
// Joins the namespace so far, the identifier and the dot, so a.b. stays separated.
if (yyn == 44) 
yyval = (String) yystack.valueAt (2) + (String) yystack.valueAt (1) + ".";
  break;

  case 45:
if (yyn == 45) 
yyval = new LiteralList();
  break;

  case 46:
if (yyn == 46) 
             yyval = new LiteralList((String) yystack.valueAt (0));
  break;

  case 47:
// As in rule 36, one LiteralList is extended in place.
if (yyn == 47) 
{
    yyval = (LiteralList) yystack.valueAt (2);

    ((LiteralList) yystack.valueAt (2)).add((String) yystack.valueAt (0));
}
  break;

        default: break;
      }

    yy_symbol_print ("-> $$ =", yyr1_[yyn], yyval);

    // The pop comes only after the action has read its operands, because valueAt offsets are
    // counted from the current top.
    yystack.pop (yylen);
    yylen = 0;

    /* Shift the result of the reduction.  */
    yyn = yyr1_[yyn];
    // yypgoto_ and yydefgoto_ are indexed from the first nonterminal, so yyntokens_ (32) is
    // subtracted. The yytable_ entry applies only when its index is within 0..yylast_ and yycheck_
    // holds the state now on top. Otherwise the default goto is used.
    int yystate = yypgoto_[yyn - yyntokens_] + yystack.stateAt (0);
    if (0 <= yystate && yystate <= yylast_
	&& yycheck_[yystate] == yystack.stateAt (0))
      yystate = yytable_[yystate];
    else
      yystate = yydefgoto_[yyn - yyntokens_];

    yystack.push (yystate, yyval);
    return YYNEWSTATE;
  }

    /* Return YYSTR after stripping away unnecessary quotes and
       backslashes, so that it's suitable for yyerror.  The heuristic is
       that double-quoting is unnecessary unless the string contains an
       apostrophe, a comma, or backslash (other than backslash-backslash).
       YYSTR is taken from yytname.  */
  private final String yytnamerr_ (String yystr) {
      // yystr must be non-empty. A quoted name loses its quotes, so "\"x\"" becomes x. An
      // apostrophe, a comma or a single backslash stops the stripping, and the name is then
      // returned with its quotes. "$end" reads as "end of input".
      if (yystr.charAt (0) == '"')
        {
          StringBuffer yyr = new StringBuffer ();
          strip_quotes: for (int i = 1; i < yystr.length (); i++)
            switch (yystr.charAt (i))
              {
              case '\'':
              case ',':
                break strip_quotes;

              case '\\':
                // For a doubled backslash, i skips the second one and only one is kept.
                if (yystr.charAt(++i) != '\\')
                  break strip_quotes;
                /* Fall through.  */
              default:
                yyr.append (yystr.charAt (i));
                break;

              case '"':
                return yyr.toString ();
              }
        }
      else if (yystr.equals ("$end"))
        return "end of input";

      return yystr;
    }

     
     /*--------------------------------.
     | Print this symbol on YYOUT.  |
     `--------------------------------*/
      private void yy_symbol_print (String s, int yytype,
			         Object yyvaluep					 ) {
      // Symbols below yyntokens_ (32) are terminals and the rest are nonterminals. Null values
      // print as "(null)".
      if (yydebug > 0)
	if (yytype < yyntokens_)
	  {
	    yycdebug (s + " token " + yytname_[yytype] + " ("
		+ (yyvaluep == null ? "(null)" : yyvaluep.toString()) + ")");
	  }
	else
	  {
	    yycdebug (s + " nterm " + yytname_[yytype] + " ("
		+ (yyvaluep == null ? "(null)" : yyvaluep.toString()) + ")");
	  }
    }


    /**
     * Parse input from the scanner that was specified at object construction
     * time.  Return whether the end of the input was reached successfully.
     *
     * @return <tt>true</tt> if the parsing succeeds.  Note that this does not
     *          imply that there were no syntax errors.
     */
    public boolean parse () throws IOException {
      /// Lookahead and lookahead in internal form.
      int yychar = yyempty_;
      int yytoken = 0;

      /* State.  */
      int yyn = 0;
      int yylen = 0;
      int yystate = 0;
      YYStack yystack = new YYStack ();

      /* Error handling.  */
      int yynerrs_ = 0;

      /// Semantic value of the lookahead.
      Object yylval = null;

      yycdebug ("Starting parse\n");
      yyerrstatus_ = 0;

      /* Initialize the stack.  */
      yystack.push (yystate, yylval);

      int label = YYNEWSTATE;
      // Each branch sets label and breaks out of the switch, and the loop runs the next branch.
      // Only a return leaves the loop.
      for (;;)
	switch (label)
	  {
	    /* New state.  Unlike in the C/C++ skeletons, the state is already
	       pushed when we come here.  */
	  case YYNEWSTATE:
	    yycdebug ("Entering state " + yystate + "\n");
            if (yydebug > 0)
	      yystack.print (yyDebugStream);

	    /* Accept?  */
	    if (yystate == yyfinal_)
	      return true;

	    /* Take a decision.  First try without lookahead.  */
	    yyn = yypact_[yystate];
	    // yypact_ninf_ marks a state whose action does not depend on the lookahead. No token is
	    // read there, so the scanner is not asked for input before it is needed.
	    if (yyn == yypact_ninf_)
	      {
		label = YYDEFAULT;
		break;
	      }

	    /* Read a token.  */
	    if (yychar == yyempty_)
	      {
		yycdebug ("Reading a token: ");
		yychar = yylex ();
		// The value is fetched right after yylex so that it belongs to the token just returned.
		yylval = yylexer.getLVal();
	      }

	    /* Convert token to internal form.  */
	    if (yychar <= EOF)
	      {
		// Any code at or below EOF, including negative codes from the scanner, is treated as end
		// of input.
		yychar = EOF;
		yytoken = EOF;
		yycdebug ("Now at end of input.\n");
	      }
	    else
	      {
		yytoken = yytranslate_ (yychar);
		yy_symbol_print ("Next token is", yytoken,
				 yylval);
	      }

	    /* If the proper action on seeing token YYTOKEN is to reduce or to
	       detect an error, take that action.  */
	    yyn += yytoken;
	    // The table entry for this state and token counts only if its index is within 0..yylast_
	    // and yycheck_ shows it belongs to this token. Otherwise the state's default action is
	    // taken.
	    if (yyn < 0 || yylast_ < yyn || yycheck_[yyn] != yytoken)
	      label = YYDEFAULT;

	    /* <= 0 means reduce or error.  */
	    else if ((yyn = yytable_[yyn]) <= 0)
	      {
		// Both zero and yytable_ninf_ mark an error. Any other negative entry is a rule number,
		// negated, to reduce by.
		if (yyn == 0 || yyn == yytable_ninf_)
		  label = YYFAIL;
		else
		  {
		    yyn = -yyn;
		    label = YYREDUCE;
		  }
	      }

	    else
	      {
		/* Shift the lookahead token.  */
		yy_symbol_print ("Shifting", yytoken,
				 yylval);

		/* Discard the token being shifted.  */
		yychar = yyempty_;

		/* Count tokens shifted since error; after three, turn off error
		   status.  */
		if (yyerrstatus_ > 0)
		  --yyerrstatus_;

		// yyerrstatus_ drops by one for each shifted token, so recovering() becomes false after
		// three shifts following an error.
		yystate = yyn;
		yystack.push (yystate, yylval);
		label = YYNEWSTATE;
	      }
	    break;

	  /*-----------------------------------------------------------.
	  | yydefault -- do the default action for the current state.  |
	  `-----------------------------------------------------------*/
	  case YYDEFAULT:
	    yyn = yydefact_[yystate];
	    if (yyn == 0)
	      label = YYFAIL;
	    else
	      label = YYREDUCE;
	    break;

	  /*-----------------------------.
	  | yyreduce -- Do a reduction.  |
	  `-----------------------------*/
	  case YYREDUCE:
	    // yyr2_ gives how many entries the action will pop.
	    yylen = yyr2_[yyn];
	    // yyaction pushes the goto state itself, so the new current state is read back from the
	    // top of the stack.
	    label = yyaction (yyn, yystack, yylen);
	    yystate = yystack.stateAt (0);
	    break;

	  /*------------------------------------.
	  | yyerrlab -- here on detecting error |
	  `------------------------------------*/
	  case YYFAIL:
	    /* If not already recovering from an error, report this error.  */
	    if (yyerrstatus_ == 0)
	      {
		// An error found while already recovering is not reported, which keeps one mistake from
		// producing a run of messages.
		++yynerrs_;
		yyerror (yysyntax_error (yystate, yytoken));
	      }

	    // Status 3 means no token has been shifted since the last error, so the lookahead that
	    // failed again is dropped. At end of input nothing can be dropped, so parsing fails.
	    if (yyerrstatus_ == 3)
	      {
		/* If just tried and failed to reuse lookahead token after an
		   error, discard it.  */

		// Return failure if at end of input.
		if (yychar <= EOF)
		  {
          if (yychar == EOF)
            {
              return false;
            }
		  }
		else
		  yychar = yyempty_;
	      }

	    /* Else will try to reuse lookahead token after shifting the error
	       token.  */

	    label = YYERRLAB1;
	    break;

	  /*-------------------------------------------------.
	  | errorlab -- error raised explicitly by YYERROR.  |
	  `-------------------------------------------------*/
	  case YYERROR:


	    yystack.pop (yylen);
	    yylen = 0;
	    yystate = yystack.stateAt (0);
	    label = YYERRLAB1;
	    break;

	  /*-------------------------------------------------------------.
	  | yyerrlab1 -- common code for both syntax error and YYERROR.  |
	  `-------------------------------------------------------------*/
	  case YYERRLAB1:
	    // Three real tokens must be shifted before errors are reported again.
	    yyerrstatus_ = 3;	/* Each real token shifted decrements this.  */

	    for (;;)
	      {
		// This searches down the stack for a state that can shift the error token (yyterror_).
		// States that cannot are popped along with their values.
		yyn = yypact_[yystate];
		if (yyn != yypact_ninf_)
		  {
		    yyn += yyterror_;
		    if (0 <= yyn && yyn <= yylast_ && yycheck_[yyn] == yyterror_)
		      {
			yyn = yytable_[yyn];
			if (0 < yyn)
			  break;
		      }
		  }

		/* Pop the current state because it cannot handle the error
		   token.  */
		if (yystack.height == 1)
		return false;


		yystack.pop ();
		yystate = yystack.stateAt (0);
		if (yydebug > 0)
		  yystack.print (yyDebugStream);
	      }


	    // Shift the error token.
	    yy_symbol_print ("Shifting", yystos_[yyn],
			     yylval);

	    // The error token is pushed with the current lookahead value. The lookahead itself is kept
	    // for a retry unless status 3 discarded it.
	    yystate = yyn;
	    yystack.push (yyn, yylval);
	    label = YYNEWSTATE;
	    break;

            /* Accept.  */
          case YYACCEPT:
            return true;

            /* Abort.  */
          case YYABORT:
            return false;
	  }
    }

    // Generate an error message.
    private String yysyntax_error (int yystate, int tok) {
	// Without errorVerbose, or in a state that has only a default action, the message is just
	// "syntax error".
	if (errorVerbose)
	  {
	    int yyn = yypact_[yystate];
	    if (yypact_ninf_ < yyn && yyn <= yylast_)
	      {
		/* Start YYX at -YYN if negative to avoid negative indexes in
		   YYCHECK.  */
		int yyxbegin = yyn < 0 ? -yyn : 0;

		/* Stay within bounds of both yycheck and yytname.  */
		int yychecklim = yylast_ - yyn + 1;
		// Token x is checked only while x + yyn stays within yycheck_. When yyn is negative the
		// scan starts at -yyn; for example, yyn = -5 starts at x = 5, so the first index is 0.
		int yyxend = yychecklim < yyntokens_ ? yychecklim : yyntokens_;
		int count = 0;
		for (int x = yyxbegin; x < yyxend; ++x)
		  if (yycheck_[x + yyn] == x && x != yyterror_)
		    ++count;

		StringBuffer res =
		  new StringBuffer ("syntax error, unexpected ");
		res.append (yytnamerr_ (yytname_[tok]));
		// Expected tokens are listed only when there are fewer than five. With two, the message
		// reads "syntax error, unexpected X, expecting A or B".
		if (count < 5)
		  {
		    count = 0;
		    for (int x = yyxbegin; x < yyxend; ++x)
		      if (yycheck_[x + yyn] == x && x != yyterror_)
			{
			  res.append (count++ == 0 ? ", expecting " : " or ");
			  res.append (yytnamerr_ (yytname_[x]));
			}
		  }
		return res.toString ();
	      }
	  }
	
	return "syntax error";
    }

  /* YYPACT[STATE-NUM] -- Index in YYTABLE of the portion describing
     STATE-NUM.  */
  private static final byte[] yypact_ =
     {-63,    58,   -63,   -63,     1,    24,    32,    41,   -63,   -63,   -63,   -63,   -63,    50,    62,    70,    -5,    76,    79,    23,    71,   -63,    73,    66,   -63,   -63,    74,    75,   -63,    23,    23,    77,    63,   -63,   -63,    -5,   -63,   -15,    82,    84,    85,   -63,    39,    19,    23,    23,    23,    59,   -63,   -63,    81,    78,    89,    -5,    30,   -63,   -63,   -63,    80,    53,    88,   -63,   -63,    -5,   -63,   -63,    83,   -63,    30,    86,    87,    30,    42,    51,    54,    19,   -63,   -63,    -3,    72,    90,   -63,    30,    30,    -5,    -5,    93,   -63,    -5,    -5,   -63,    91,   -63,   -63,    92,    30,    30,    30,   -63,   -63,   -17,   -63
  };

  /**
   * For a state, the rule it reduces by default; 0 means an error.
   */
  private static final byte[] yydefact_ =
      {2,     0,     1,     7,     0,     0,     0,     0,     3,     4,
       5,     6,     8,     0,     0,     0,     0,     0,     0,     0,
       0,    40,    45,    39,    42,    10,     0,     0,    13,     0,
       0,     0,    12,    14,    15,    34,    46,     0,     0,     0,
       0,    20,     0,     0,     0,     0,     0,     0,    35,    41,
       0,    37,     0,     0,     0,    16,    18,    19,     0,    21,
      22,    23,    33,     0,    47,    43,    38,     9,     0,     0,
       0,     0,    11,    32,     0,     0,    36,    44,     0,     0,
       0,    28,     0,     0,     0,     0,     0,    31,     0,     0,
      27,    26,    24,    25,     0,     0,     0,     0,    29,    30,
       0,    17
  };

  /* YYPGOTO[NTERM-NUM].  */
  private static final byte[] yypgoto_ =
     {-63,   -63,   -63,   -63,   -63,   -63,   -22,   -63,    28,   -63,   -62,   -53,   -63,   -16,   -63,   -63
  };

  /* YYDEFGOTO[NTERM-NUM].  */
  private static final byte[] yydefgoto_ =
     {-1,     1,     8,     9,    10,    11,    32,    33,    58,    34,    72,    24,    47,    74,    52,    37
  };

  /* YYTABLE[YYPACT[STATE-NUM]].  What to do in state STATE-NUM.  If
     positive, shift that token.  If negative, reduce the rule which
     number is the opposite.  If zero, do what YYDEFACT says.  */
  private static final byte yytable_ninf_ = -43;
  private static final byte[] yytable_ =
     {25,    73,   101,    20,    49,    50,    78,    41,    42,    81,
      21,    82,    83,    22,    87,    73,    12,    23,    73,    48,
      90,    91,    59,    60,    61,    82,    83,    56,    57,    73,
      73,    28,    13,    98,    99,   100,    29,    67,    20,    30,
      14,    31,    73,    73,    73,    21,    68,    76,    22,    15,
      44,    45,    23,    46,    69,    70,    55,    71,     2,     3,
      16,     4,     5,     6,     7,    45,    17,    46,    92,    93,
      82,    83,    95,    96,    44,    45,    62,    46,    18,    63,
      19,   -42,   -42,    26,    84,    85,    27,    35,    36,    38,
      51,    39,    40,    43,    53,    54,    64,    66,    88,     0,
      75,    65,    46,    86,     0,     0,    77,     0,    79,    80,
      94,     0,     0,    97,     0,     0,    89,     0,     0,    82
  };

  /* YYCHECK[YYPACT[STATE-NUM] + TOKEN] -- The symbol that must match for
     the YYTABLE entry at that index to apply.  */
  private static final byte[] yycheck_ =
     {16,    54,    19,     8,    19,    20,    68,    29,    30,    71,
      15,    28,    29,    18,    17,    68,    15,    22,    71,    35,
      82,    83,    44,    45,    46,    28,    29,     8,     9,    82,
      83,     8,     8,    95,    96,    97,    13,    53,     8,    16,
       8,    18,    95,    96,    97,    15,    16,    63,    18,     8,
      11,    12,    22,    14,    24,    25,    17,    27,     0,     1,
      10,     3,     4,     5,     6,    12,    16,    14,    84,    85,
      28,    29,    88,    89,    11,    12,    17,    14,    16,    20,
      10,    30,    31,     7,    30,    31,     7,    16,    15,    23,
       8,    17,    17,    16,    10,    10,    15,     8,    26,    -1,
      20,    23,    14,    75,    -1,    -1,    23,    -1,    22,    22,
      17,    -1,    -1,    21,    -1,    -1,    26,    -1,    -1,    28
  };

  /* STOS_[STATE-NUM] -- The (internal number of the) accessing
     symbol of state STATE-NUM.  */
  private static final byte[] yystos_ =
     {0,    33,     0,     1,     3,     4,     5,     6,    34,    35,
      36,    37,    15,     8,     8,     8,    10,    16,    16,    10,
       8,    15,    18,    22,    43,    45,     7,     7,     8,    13,
      16,    18,    38,    39,    41,    16,    15,    47,    23,    17,
      17,    38,    38,    16,    11,    12,    14,    44,    45,    19,
      20,     8,    46,    10,    10,    17,     8,     9,    40,    38,
      38,    38,    17,    20,    15,    23,     8,    45,    16,    24,
      25,    27,    42,    43,    45,    20,    45,    23,    42,    22,
      22,    42,    28,    29,    30,    31,    40,    17,    26,    26,
      42,    42,    45,    45,    17,    45,    45,    21,    42,    42,
      42,    19
  };

  /* YYTOKEN_NUMBER[SYMBOL-NUM] -- Token number of each terminal symbol.  */
  private static final short[] yytoken_number_ =
      {
         0,   256,   257,   258,   259,   260,   261,   262,   263,   264,   265,   266,   267,   268,   269,   270,   271,   272,   273,   274,   275,   276,   277,   278,   279,   280,   281,   282,   283,   284,   285,   286
  };

  /* YYR1[YYN] -- Symbol number of symbol that rule YYN derives.  */
  private static final byte[] yyr1_ =
     {0,    32,    33,    33,    33,    33,    33,    33,    34,    35,    35,    36,    37,    38,    38,    38,    38,    39,    40,    40,    41,    41,    41,    41,    42,    42,    42,    42,    42,    42,    42,    42,    42,    43,    44,    44,    44,    45,    45,    45,    45,    45,    45,    46,    46,    47,    47,    47
  };

  /* YYR2[YYN] -- Number of symbols composing right hand side of rule YYN.  */
  private static final byte[] yyr2_ =
     {0,     2,     0,     2,     2,     2,     2,     2,     2,     7,
      4,     7,     4,     1,     1,     1,     3,     9,     1,     1,
      2,     3,     3,     3,     3,     3,     3,     3,     2,     5,
      5,     3,     1,     4,     0,     1,     3,     3,     4,     1,
      1,     3,     1,     2,     3,     0,     1,     3
  };

  /* YYTNAME[SYMBOL-NUM] -- String name of the symbol SYMBOL-NUM.
     First, the terminals, then, starting at \a yyntokens_, nonterminals.  */
  private static final String yytname_[] =
  {
  "$end", "error", "$undefined", "LOGGER", "FUNCTION",
  "PREDICATE", "RELATION", "NATURAL", "IDENTIFIER", "GLOB", "DEFINE",
  "UNION", "INTERSECTION", "INVERSE", "COMPOSITION", "LITERAL", "LPAREN",
  "RPAREN", "LBRACE", "RBRACE", "COMMA", "GUARD", "VARIABLE", "DOT",
  "ALL", "EXISTS", "IN", "NOT", "AND", "OR", "EQUALS", "CONTAINS",
  "$accept", "ldr", "logger_declaration", "function_definition",
  "predicate_definition", "relation_definition", "relation_generator",
  "relation_graph", "pattern", "relation_operation", "predicate", "call",
  "values_list", "values", "namespace", "literal_list", null
  };

  /* YYRHS -- A `-1'-separated list of the rules' RHS.  */
  private static final byte[] yyrhs_ =
  {
        33,     0,    -1,    -1,    33,    34,    -1,    33,    35,    -1,
        33,    36,    -1,    33,    37,    -1,    33,     1,    -1,     3,
        15,    -1,     4,     8,    16,     7,    17,    10,    45,    -1,
         4,     8,    10,    45,    -1,     5,     8,    16,     7,    17,
        10,    42,    -1,     6,     8,    10,    38,    -1,     8,    -1,
        39,    -1,    41,    -1,    16,    38,    17,    -1,    18,    16,
        40,    20,    40,    17,    21,    42,    19,    -1,     8,    -1,
         9,    -1,    13,    38,    -1,    38,    11,    38,    -1,    38,
        12,    38,    -1,    38,    14,    38,    -1,    45,    30,    45,
        -1,    45,    31,    45,    -1,    42,    29,    42,    -1,    42,
        28,    42,    -1,    27,    42,    -1,    24,    22,    26,    45,
        42,    -1,    25,    22,    26,    45,    42,    -1,    16,    42,
        17,    -1,    43,    -1,     8,    16,    44,    17,    -1,    -1,
        45,    -1,    44,    20,    45,    -1,    22,    23,     8,    -1,
        22,    23,    46,     8,    -1,    22,    -1,    15,    -1,    18,
        47,    19,    -1,    43,    -1,     8,    23,    -1,    46,     8,
        23,    -1,    -1,    15,    -1,    47,    20,    15,    -1
  };

  /* YYPRHS[YYN] -- Index of the first RHS symbol of rule number YYN in
     YYRHS.  */
  private static final short[] yyprhs_ =
     {0,     0,     3,     4,     7,    10,    13,    16,    19,    22,
        30,    35,    43,    48,    50,    52,    54,    58,    68,    70,
        72,    75,    79,    83,    87,    91,    95,    99,   103,   106,
       112,   118,   122,   124,   129,   130,   132,   136,   140,   145,
       147,   149,   153,   155,   158,   162,   163,   165
  };

  /* YYRLINE[YYN] -- Source line where rule number YYN was defined.  */
  private static final short[] yyrline_ =
     {0,    75,    75,    75,    76,    77,    78,    79,    80,    83,
        86,    87,    90,    93,    96,    97,    98,    99,   102,   104,
        105,   108,   109,   110,   111,   114,   115,   116,   117,   118,
        119,   120,   121,   122,   125,   127,   128,   129,   132,   133,
        134,   135,   136,   137,   140,   141,   144,   145,   146
  };


  /* YYTRANSLATE_TABLE_[TOKEN-NUM] -- Internal symbol number corresponding
     to token number TOKEN-NUM.  */
  private static final byte[] yytranslate_table_ =
     {
     0,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
     2,     2,     2,     2,     2,     2,     1,     2,     3,     4,
     5,     6,     7,     8,     9,    10,    11,    12,    13,    14,
    15,    16,    17,    18,    19,    20,    21,    22,    23,    24,
    25,    26,    27,    28,    29,    30,    31
    };

  private static final int yylast_ = 119;
  private static final int yynnts_ = 16;
  /**
   * -2 means no lookahead has been read yet. parse tests for it before the end-of-input check, so
   * it is never taken as EOF.
   */
  private static final int yyempty_ = -2;
  /**
   * Reaching this state accepts at once, without reading more tokens.
   */
  private static final int yyfinal_ = 2;
  private static final int yyterror_ = 1;
  private static final int yyerrcode_ = 256;
  private static final int yyntokens_ = 32;

  private static final int yyuser_token_number_max_ = 286;
  private static final int yyundef_token_ = 2;


/**
 * Null until rule 2 has run. After a parse that recovered from errors, it still returns the partly
 * filled LDR.
 */
public LDR getResult()
{
  return result;
}

private LDR result = null;


private void yy_reduce_print (int yyrule, YYStack yystack) {
  if (yydebug == 0)
    return;

  // $1 is printed from valueAt(yynrhs - 1), the deepest of the rule's entries, and the last symbol
  // from valueAt(0).
  int yylno = yyrline_[yyrule];
  int yynrhs = yyr2_[yyrule];
  /* Print the symbols being reduced, and their result.  */
  yycdebug ("Reducing stack by rule " + (yyrule - 1)
	    + " (line " + yylno + "), ");

  /* The symbols being reduced.  */
  for (int yyi = 0; yyi < yynrhs; yyi++)
    yy_symbol_print ("   $" + (yyi + 1) + " =",
		     yyrhs_[yyprhs_[yyrule] + yyi],
		     		       yystack.valueAt ((yynrhs) - (yyi + 1)));
}

/* YYTRANSLATE_(TOKEN-NUM) -- Symbol number corresponding to TOKEN-NUM
   as returned by yylex, with out-of-bounds checking.  */
  private static final byte yytranslate_ (int t) {
    // Codes outside 0..yyuser_token_number_max_ (286) become yyundef_token_, so an unknown scanner
    // code never indexes past the table.
    if (t >= 0 && t <= yyuser_token_number_max_)
      return yytranslate_table_[t];
    else
      return yyundef_token_;
  }

}
