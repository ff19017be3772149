package com.ibm.ddf.norvovan.discovery.parser;

import com.ibm.ddf.norvovan.discovery.events.CASDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.CASSLPHandleIPEvent;
import com.ibm.ddf.norvovan.discovery.events.CASSLPResponseEvent;
import com.ibm.ddf.norvovan.discovery.events.CIMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.CIMSLPHandleIPEvent;
import com.ibm.ddf.norvovan.discovery.events.CIMSLPResponseEvent;
import com.ibm.ddf.norvovan.discovery.events.DCOMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.DDFLogEvent;
import com.ibm.ddf.norvovan.discovery.events.SSHDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.records.CASCreatingIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.CASNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CASStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvOSUnknownRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPAbleToConnetRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPUnableToConnectRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateErrorRecord;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * LALR(1) table-driven parser that turns discovery log tokens into a DDFLogEvent tree. Rule
 * actions cast each token's value, taken from the lexer, to a specific record type. A value of the
 * wrong type ends the parse with a ClassCastException, not a syntax error. Result and error status
 * are fields, so parse calls on one instance share them.
 */
public class YYParser
{
  /** Version number for the Bison executable that generated this parser.  */
  public static final String bisonVersion = "2.4.1";

  /** Name of the skeleton that generated this parser.  */
  public static final String bisonSkeleton = "lalr1.java";


  /**
   * True if verbose error messages are enabled.
   */
  public boolean errorVerbose = false;

  /** Token numbers, returned by the scanner.  */
  public static final int EOF = 0;
  /**
   * yytranslate_table_ is indexed by these codes. Changing a value or adding a token means that
   * table, yytname_ and yyuser_token_number_max_ must change with it.
   */
  public static final int SSH_DISC_START = 258;
  public static final int SSH_DISC_NO_RSP = 259;
  public static final int SSH_DISC_RSP_RCV = 260;
  public static final int SSH_DISC_UPD_COLL = 261;
  public static final int SSH_DISC_UPD_ERR = 262;
  public static final int SSH_DISC_END = 263;
  public static final int DCOM_DISC_START = 264;
  public static final int DCOM_DISC_NO_RSP = 265;
  public static final int DCOM_DISC_RSP_RCV = 266;
  public static final int DCOM_DISC_RSP_OS_UNK = 267;
  public static final int DCOM_DISC_UPD_COLL = 268;
  public static final int DCOM_DISC_UPD_ERR = 269;
  public static final int DCOM_DISC_END = 270;
  public static final int CAS_DISC_START = 271;
  public static final int CAS_DISC_SLP_RSP_RCV = 272;
  public static final int CAS_DISC_NO_SLP_RSP = 273;
  public static final int CAS_DISC_UPD_COLL = 274;
  public static final int CAS_DISC_UPD_ERR = 275;
  public static final int CAS_DISC_END = 276;
  public static final int CAS_START_CREATE_IP_PROT = 277;
  public static final int CAS_NOT_REACH = 278;
  public static final int CAS_CREATING_IPPROT = 279;
  public static final int CIM_DISC_START = 280;
  public static final int CIM_DISC_SLP_RSP_RCV = 281;
  public static final int CIM_DISC_NO_SLP_RSP = 282;
  public static final int CIM_DISC_UPD_COLL = 283;
  public static final int CIM_DISC_UPD_ERR = 284;
  public static final int CIM_DISC_END = 285;
  public static final int CIM_START_CREATE_IP_PROT = 286;
  public static final int CIM_NOT_REACH = 287;
  public static final int SLP_ABLE_TO_CONNECT = 288;
  public static final int SLP_UNABLE_TO_CONNECT = 289;

  /**
   * The object doing lexical analysis for us.
   */
  private Lexer yylexer;


  /**
   * Instantiates the Bison-generated parser.
   * @param yylexer The scanner that will supply tokens to the parser.
   */
  public YYParser (Lexer yylexer)
  {
    this.yylexer = yylexer;
  }

  /**
   * Debug output goes to standard error unless replaced, and is written only while yydebug is
   * above 0.
   */
  private PrintStream yyDebugStream = System.err;

  /**
   * Return the <tt>PrintStream</tt> on which the debugging output is
   * printed.
   */
  public final PrintStream getDebugStream () { return yyDebugStream; }

  /**
   * Set the <tt>PrintStream</tt> on which the debug output is printed.
   * @param s The stream that is used for debugging output.
   */
  public final void setDebugStream(PrintStream s) { yyDebugStream = s; }

  private int yydebug = 0;

  /**
   * Answer the verbosity of the debugging output; 0 means that all kinds of
   * output from the parser are suppressed.
   */
  public final int getDebugLevel() { return yydebug; }

  /**
   * Set the verbosity of the debugging output; 0 means that all kinds of
   * output from the parser are suppressed.
   * @param level The verbosity level for debugging output.
   */
  public final void setDebugLevel(int level) { yydebug = level; }


  /**
   * Returned by a Bison action in order to stop the parsing process and
   * return success (<tt>true</tt>).
   */
  public static final int YYACCEPT = 0;

  /**
   * Returned by a Bison action in order to stop the parsing process and
   * return failure (<tt>false</tt>).
   */
  public static final int YYABORT = 1;

  /**
   * Returned by a Bison action in order to start error recovery without
   * printing an error message.
   */
  public static final int YYERROR = 2;

  /**
   * Returned by a Bison action in order to print an error message and start
   * error recovery.
   */
  public static final int YYFAIL = 3;

  /**
   * These labels continue after YYFAIL so that the action return codes and these jump targets can
   * share one switch in parse without clashing.
   */
  private static final int YYNEWSTATE = 4;
  private static final int YYDEFAULT = 5;
  private static final int YYREDUCE = 6;
  private static final int YYERRLAB1 = 7;
  private static final int YYRETURN = 8;

  /**
   * Set to 3 when recovery starts and decremented for each real token shifted. While it is
   * nonzero, new syntax errors are neither reported nor counted.
   */
  private int yyerrstatus_ = 0;

  /**
   * Returns true while error recovery is in progress.
   */
  public final boolean recovering()
  {
    // Zero means no error recovery is in progress.
    if (yyerrstatus_ != 0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Returns the current lookahead symbol.
   */
  private final int yylex ()
    throws IOException
  {
    return yylexer.yylex();
  }

  /**
   * Deal with errors we encounter ourselves during parsing.
   * @param msg Error message.
   */
  protected final void yyerror(String msg)
  {
    yylexer.yyerror(msg);
  }

  /** Emits a debug mode statement.
   */
  protected final void yycdebug(String msg)
  {
    if (yydebug > 0) {
      yyDebugStream.println(msg);
    }
  }

  /**
   * Communication interface between the scanner and the Bison-generated
   * parser.
   */
  public interface Lexer
  {
    /**
     * A return of 0 or any negative value is taken as end of input. Other values go through
     * yytranslate_, and anything above 289 becomes $undefined.
     */
    public int yylex()
      throws IOException
    ;
    public void yyerror(String msg)
    ;
    /**
     * Called once right after each yylex. The object returned becomes that token's semantic value,
     * which the rule actions later cast to the matching record type.
     */
    public Object getLVal()
    ;
  }

  /**
   * Parallel state and value stacks. Index height is the top, and -1 means empty.
   */
  private final class YYStack
  {
    private int[] stateStack = new int[16];
    private Object[] valueStack = new Object[16];

    public int size = 16;
    public int height = -1;

    public final void push (int state, Object value)
    {
      height ++;
      // Grows by doubling once height reaches capacity. For example, the 17th push finds height
      // 16, copies the 16 existing entries and continues with arrays of 32.
      if (size == height)
      {
        int[] newStateStack = new int[size * 2];
        System.arraycopy(stateStack, 0, newStateStack, 0, height);
        stateStack = newStateStack;

        Object[] newValueStack = new Object[size * 2];
        System.arraycopy(valueStack, 0, newValueStack, 0, height);
        valueStack = newValueStack;

        size *= 2;
      }

      stateStack[height] = state;
      valueStack[height] = value;
    }

    public final void pop ()
    {
      height --;
    }

    public final void pop (int num)
    {
      if (num > 0)
      {
        Arrays.fill(valueStack, height - num + 1, height, null);
      }

      height -= num;
    }

    /**
     * Offsets count down from the top, so stateAt(0) is the current state.
     */
    public final int stateAt (int i)
    {
      return stateStack[height - i];
    }

    /**
     * For a rule of length 3, valueAt(2) is the first right-hand symbol and valueAt(0) the last.
     */
    public final Object valueAt (int i)
    {
      return valueStack[height - i];
    }

    // Print the state stack on the debug stream.
    public void print (PrintStream out)
    {
      out.print ("Stack now");

      for (int i = 0; i < height; i++)
      {
        out.print (' ');
        out.print (stateStack[i]);
      }

      out.println ();
    }
  }

  /* YYPACT[STATE-NUM] -- Index in YYTABLE of the portion describing
     STATE-NUM.  */
  private static final byte yypact_ninf_ = -23;
  /**
   * The tables are read together. yypact_[state] plus the internal token number gives a slot in
   * yytable_. That slot is valid only when yycheck_ at the same slot equals the token; otherwise
   * yydefact_ for the state applies. yypact_ninf_ marks states decided without lookahead.
   */
  private static final byte[] yypact_ = {
    -23,     0,   -23,   -23,     9,    12,    10,     3,   -23,   -23,
    -23,   -23,    -2,    13,     5,    -8,     4,    18,    -7,    14,
    -23,    24,   -23,   -23,    27,    19,   -23,   -22,   -11,   -23,
    -23,     2,   -13,   -23,   -23,    35,   -23,   -23,    30,   -23,
    -23,    23,    17,   -23,   -23,   -23,    15,    11,   -23,   -23,
    -23,   -23,   -23,    28,   -23,   -23,    20,   -23,   -23,   -23
  };


  /* YYDEFACT[S] -- default reduction number in state S.  Performed when
     YYTABLE doesn't specify something else to do.  Zero means the default is an
     error.  */
  private static final byte[] yydefact_ = {
    2,     0,     1,     7,     0,     0,     0,     0,     3,     4,
    5,     6,     0,     0,     0,     0,     0,     0,     0,     0,
    8,     0,     9,    12,     0,     0,    13,     0,     0,    17,
    25,     0,     0,    19,    29,     0,    11,    14,     0,    16,
    21,     0,     0,    26,    18,    23,     0,     0,    30,    20,
    10,    15,    22,     0,    28,    24,     0,    32,    27,    31
  };


  /* YYPGOTO[NTERM-NUM].  */
  private static final byte[] yypgoto_ = {
    -23,   -23,   -23,   -23,   -23,   -23,    25,    16,   -23,   -23
  };


  /* YYDEFGOTO[NTERM-NUM].  */
  private static final byte[] yydefgoto_ = {
    -1,     1,     8,     9,    28,    32,    29,    33,    10,    11
  };


  /* YYTABLE[YYPACT[STATE-NUM]].  What to do in state STATE-NUM.  If
     positive, shift that token.  If negative, reduce the rule which
     number is the opposite.  If zero, do what YYDEFACT says.

     If YYTABLE_NINF_, syntax error.  */
  private static final byte yytable_ninf_ = -1;
  /**
   * Every lookup into yytable_ and yycheck_ must stay within 0..yylast_.
   */
  private static final byte[] yytable_ = {
    2,     3,    40,     4,    24,    25,    20,    26,    42,     5,
    43,    27,    41,    12,    13,    47,     6,    48,    31,    21,
    23,    22,    14,    15,    31,     7,    27,    16,    17,    18,
    19,    35,    36,    38,    39,    45,    46,    53,    54,    30,
    56,    57,    37,    50,    34,    51,    52,    55,    49,    58,
    59,     0,     0,    44
  };


  /* YYCHECK.  */
  private static final byte yycheck_ [] =
  {
    0,     1,    24,     3,    12,    13,     8,    15,    19,     9,
    21,    22,    34,     4,     5,    28,    16,    30,    31,     6,
    15,     8,    10,    11,    31,    25,    22,    17,    18,    26,
    27,     7,     8,    14,    15,    33,    34,    20,    21,    21,
    29,    30,    15,     8,    30,    15,    23,    32,    32,    21,
    30,    -1,    -1,    28
  };


  /* YYSTOS[STATE-NUM] -- The (internal number of the) accessing
     symbol of state STATE-NUM.  */
  private static final byte yystos_ [] =
  {
    0,    36,     0,     1,     3,     9,    16,    25,    37,    38,
    43,    44,     4,     5,    10,    11,    17,    18,    26,    27,
    8,     6,     8,    15,    12,    13,    15,    22,    39,    41,
    21,    31,    40,    42,    30,     7,     8,    15,    14,    15,
    24,    34,    19,    21,    41,    33,    34,    28,    30,    42,
    8,    15,    23,    20,    21,    32,    29,    30,    21,    30
  };


  /* YYR1[YYN] -- Symbol number of symbol that rule YYN derives.  */
  private static final byte yyr1_ []=
  {
    0,    35,    36,    36,    36,    36,    36,    36,    37,    37,
    37,    37,    38,    38,    38,    38,    38,    39,    39,    40,
    40,    41,    41,    42,    42,    43,    43,    43,    43,    44,
    44,    44,    44
  };


  /* YYR2[YYN] -- Number of symbols on the right hand side of rule YYN.  */
  private static final byte yyr2_ []=
  {
    0,     2,     0,     2,     2,     2,     2,     2,     3,     3,
    5,     4,     3,     3,     4,     5,     4,     1,     2,     1,
    2,     2,     3,     2,     3,     3,     4,     6,     5,     3,
    4,     6,     5
  };


  /* YYTNAME[SYMBOL-NUM] -- String name of the symbol SYMBOL-NUM.
     First, the terminals, then, starting at \a yyntoken_, nonterminals.  */
  private static final String yytname_ [] =
  {
    "$end", "error", "$undefined", "SSH_DISC_START", "SSH_DISC_NO_RSP",
    "SSH_DISC_RSP_RCV", "SSH_DISC_UPD_COLL", "SSH_DISC_UPD_ERR",
    "SSH_DISC_END", "DCOM_DISC_START", "DCOM_DISC_NO_RSP",
    "DCOM_DISC_RSP_RCV", "DCOM_DISC_RSP_OS_UNK", "DCOM_DISC_UPD_COLL",
    "DCOM_DISC_UPD_ERR", "DCOM_DISC_END", "CAS_DISC_START",
    "CAS_DISC_SLP_RSP_RCV", "CAS_DISC_NO_SLP_RSP", "CAS_DISC_UPD_COLL",
    "CAS_DISC_UPD_ERR", "CAS_DISC_END", "CAS_START_CREATE_IP_PROT",
    "CAS_NOT_REACH", "CAS_CREATING_IPPROT", "CIM_DISC_START",
    "CIM_DISC_SLP_RSP_RCV", "CIM_DISC_NO_SLP_RSP", "CIM_DISC_UPD_COLL",
    "CIM_DISC_UPD_ERR", "CIM_DISC_END", "CIM_START_CREATE_IP_PROT",
    "CIM_NOT_REACH", "SLP_ABLE_TO_CONNECT", "SLP_UNABLE_TO_CONNECT",
    "$accept", "ddf_log", "ssh_discovery", "dcom_discovery",
    "cas_slp_response", "cim_slp_response", "cas_slp_handle_ip",
    "cim_slp_handle_ip", "cas_discovery", "cim_discovery", null
  };

  /* YYRHS -- A `-1'-separated list of the rules' RHS.  */
  private static final byte yyrhs_ [] =
  {
    36,     0,    -1,    -1,    36,    37,    -1,    36,    38,    -1,
    36,    43,    -1,    36,    44,    -1,    36,     1,    -1,     3,
     4,     8,    -1,     3,     5,     8,    -1,     3,     5,     6,
     7,     8,    -1,     3,     5,     6,     8,    -1,     9,    10,
    15,    -1,     9,    11,    15,    -1,     9,    11,    12,    15,
    -1,     9,    11,    13,    14,    15,    -1,     9,    11,    13,
    15,    -1,    41,    -1,    39,    41,    -1,    42,    -1,    40,
    42,    -1,    22,    24,    -1,    22,    34,    23,    -1,    31,
    33,    -1,    31,    34,    32,    -1,    16,    18,    21,    -1,
    16,    17,    39,    21,    -1,    16,    17,    39,    19,    20,
    21,    -1,    16,    17,    39,    19,    21,    -1,    25,    27,
    30,    -1,    25,    26,    40,    30,    -1,    25,    26,    40,
    28,    29,    30,    -1,    25,    26,    40,    28,    30,    -1
  };


  /* YYPRHS[YYN] -- Index of the first RHS symbol of rule number YYN in
     YYRHS.  */
  private static final byte yyprhs_ []=
  {
    0,     0,     3,     4,     7,    10,    13,    16,    19,    23,
    27,    33,    38,    42,    46,    51,    57,    62,    64,    67,
    69,    72,    75,    79,    82,    86,    90,    95,   102,   108,
    112,   117,   124
  };


  /* YYRLINE[YYN] -- Source line where rule number YYN was defined.  */
  private static final byte yyrline_ []=
  {
    0,    69,    69,    70,    71,    72,    73,    74,    87,    88,
    89,    90,    93,    94,    95,    96,    97,   100,   101,   104,
    105,   108,   109,   112,   113,   116,   117,   118,   119,   122,
    123,   124,   125
  };

  /* Report on the debug stream that the rule yyrule is going to be reduced.  */
  private void yy_reduce_print (int yyrule, YYStack yystack)
  {
    if (yydebug == 0)
      return;
    int yylno = yyrline_[yyrule];
    int yynrhs = yyr2_[yyrule];
    /* Print the symbols being reduced, and their result.  */
    yycdebug ("Reducing stack by rule " + (yyrule - 1)
	      + " (line " + yylno + "), ");

    /* The symbols being reduced.  */
    for (int yyi = 0; yyi < yynrhs; yyi++)
      yy_symbol_print ("   $" + (yyi + 1) + " =",
		       yyrhs_[yyprhs_[yyrule] + yyi],
		       yystack.valueAt (yynrhs-(yyi + 1)));
  }

  /* YYNNTS_ -- Number of nonterminals. */
  private static final int yynnts_ = 10;
  /* YYEMPTY_ -- Value for yychar when empty. */
  private static final int yyempty_ = -2;
  /**
   * Highest valid index into yytable_ and yycheck_. Both arrays hold yylast_ + 1 = 54 entries.
   */
  private static final int yylast_ = 53;
  /* YYFINAL_ -- State number of the termination state. */
  private static final int yyfinal_ = 2;
  /* YYTERROR_ -- Error token number  */
  private static final int yyterror_ = 1;
  private static final int yyerrcode_ = 256;
  /* Generate an error message.  */
  private String yysyntax_error (int yystate, int tok)
  {
    if (errorVerbose)
    {
      // Expected tokens are listed only when the state has a table row. States marked yypact_ninf_
      // get the plain message.
      int yyn = yypact_[yystate];
      if (yypact_ninf_ < yyn && yyn <= yylast_)
      {
	StringBuffer res;

	/* Start YYX at -YYN if negative to avoid negative indexes in
	   YYCHECK.  */
	int yyxbegin = yyn < 0 ? -yyn : 0;

	/* Stay within bounds of both yycheck and yytname.  */
	int yychecklim = yylast_ - yyn + 1;
	// Stopping at yyntokens_ keeps the list to terminals and keeps x + yyn within yylast_.
	int yyxend = yychecklim < yyntokens_ ? yychecklim : yyntokens_;
	int count = 0;
	for (int x = yyxbegin; x < yyxend; ++x)
	  if (yycheck_[x + yyn] == x && x != yyterror_)
	    ++count;
	res = new StringBuffer("syntax error, unexpected ");
	res.append(yytnamerr_(yytname_[tok]));
	// With five or more candidates, the expected list is left out and only the unexpected token is
	// named.
	if (count < 5)
	{
	  count = 0;
	  for (int x = yyxbegin; x < yyxend; ++x)
	    if (yycheck_[x + yyn] == x && x != yyterror_)
	    {
	      res.append(count++==0?", expecting ":" or ");
	      res.append(yytnamerr_(yytname_[x]));
	    }
	}
	return res.toString();
      }
    }

    return "syntax error";
  }

  /* YYTOKEN_NUMBER[YYLEX-NUM] -- Internal symbol number corresponding
     to YYLEX-NUM.  */

    private static final short yytoken_number_[] = {
    0, 256, 257, 258, 259, 260, 261, 262, 263, 264,
    265, 266, 267, 268, 269, 270, 271, 272, 273, 274,
    275, 276, 277, 278, 279, 280, 281, 282, 283, 284,
    285, 286, 287, 288, 289
  };

  /* Runs the semantic action of rule YYN and returns the next parser
     state label.  */
  private int yyaction(int yyn, YYStack stack, int yylen)
  {
    /* If YYLEN is nonzero, implement the default value of the action:
       `$$ = $1'.  Otherwise, use the top of the stack.  */
    Object yyval;
    // $$ defaults to $1, so a rule whose case sets nothing passes its first value up. An empty
    // rule has no $1, so it takes the current top value, which its action then replaces.
    if (yylen > 0)
    {
      yyval = stack.valueAt (yylen - 1);
    } else {
      yyval = stack.valueAt (0);
    }

    yy_reduce_print (yyn, stack);

    // Case numbers are rule numbers, the same indices used in yyr1_ and yyr2_. The casts in each
    // case assume the symbol order of that rule's right-hand side.
    switch (yyn)
    {

  case 2:
  if (yyn == 2)
    {
        // This empty rule is the only place result is set. getResult therefore returns whatever
        // this rule last created.
        result = new DDFLogEvent();
        yyval = result;
    }
    break;
  case 3:
  if (yyn == 3)
    {
        // Left-recursive list: the log built so far lies one below the newly reduced discovery
        // event.
        yyval = ((DDFLogEvent)stack.valueAt (1)).addEvent((SSHDiscoveryEvent)stack.valueAt (0));
    }
    break;
  case 4:
  if (yyn == 4)
    {
        yyval = ((DDFLogEvent)stack.valueAt (1)).addEvent((DCOMDiscoveryEvent)stack.valueAt (0));
    }
    break;
  case 5:
  if (yyn == 5)
    {
        yyval = ((DDFLogEvent)stack.valueAt (1)).addEvent((CASDiscoveryEvent)stack.valueAt (0));
    }
    break;
  case 6:
  if (yyn == 6)
    {
        yyval = ((DDFLogEvent)stack.valueAt (1)).addEvent((CIMDiscoveryEvent)stack.valueAt (0));
    }
    break;
  case 7:
  if (yyn == 7)
    {
        // Keeps the log built so far and drops the second symbol's value, so events before it are
        // preserved.
        yyval = (DDFLogEvent)stack.valueAt (1);
    }
    break;
  case 8:
  if (yyn == 8)
    {
        // No-response path: start record, no-response record, end record.
        yyval = new SSHDiscoveryEvent(
            (SSHDiscoveryStartRecord)stack.valueAt (2),
            (SSHDiscoveryNoResponseRecord)stack.valueAt (1),
            (SSHDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 9:
  if (yyn == 9)
    {
        yyval = new SSHDiscoveryEvent(
            (SSHDiscoveryStartRecord)stack.valueAt (2),
            (SSHDiscoveryResponseRcvRecord)stack.valueAt (1),
            (SSHDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 10:
  if (yyn == 10)
    {
        // Five records in order: start, response, collection update, update error, end. valueAt(4)
        // is the start record.
        yyval = new SSHDiscoveryEvent(
            (SSHDiscoveryStartRecord)stack.valueAt (4),
            (SSHDiscoveryResponseRcvRecord)stack.valueAt (3),
            (SSHDiscoveryUpdateCollectionRecord)stack.valueAt (2),
            (SSHDiscoveryUpdateErrorRecord)stack.valueAt (1),
            (SSHDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 11:
  if (yyn == 11)
    {
        yyval = new SSHDiscoveryEvent(
            (SSHDiscoveryStartRecord)stack.valueAt (3),
            (SSHDiscoveryResponseRcvRecord)stack.valueAt (2),
            (SSHDiscoveryUpdateCollectionRecord)stack.valueAt (1),
            (SSHDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 12:
  if (yyn == 12)
    {
        yyval = new DCOMDiscoveryEvent(
            (DCOMDiscoveryStartRecord)stack.valueAt (2),
            (DCOMDiscoveryNoResponseRecord)stack.valueAt (1),
            (DCOMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 13:
  if (yyn == 13)
    {
        yyval = new DCOMDiscoveryEvent(
            (DCOMDiscoveryStartRecord)stack.valueAt (2),
            (DCOMDiscoveryResponseRcvRecord)stack.valueAt (1),
            (DCOMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 14:
  if (yyn == 14)
    {
        yyval = new DCOMDiscoveryEvent(
            (DCOMDiscoveryStartRecord)stack.valueAt (3),
            (DCOMDiscoveryResponseRcvRecord)stack.valueAt (2),
            (DCOMDiscoveryResponseRcvOSUnknownRecord)stack.valueAt (1),
            (DCOMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 15:
  if (yyn == 15)
    {
        yyval = new DCOMDiscoveryEvent(
            (DCOMDiscoveryStartRecord)stack.valueAt (4),
            (DCOMDiscoveryResponseRcvRecord)stack.valueAt (3),
            (DCOMDiscoveryUpdateCollectionRecord)stack.valueAt (2),
            (DCOMDiscoveryUpdateErrorRecord)stack.valueAt (1),
            (DCOMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 16:
  if (yyn == 16)
    {
        yyval = new DCOMDiscoveryEvent(
            (DCOMDiscoveryStartRecord)stack.valueAt (3),
            (DCOMDiscoveryResponseRcvRecord)stack.valueAt (2),
            (DCOMDiscoveryUpdateCollectionRecord)stack.valueAt (1),
            (DCOMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 17:
  if (yyn == 17)
    {
        // The first handle-IP event starts a new response list.
        yyval = new CASSLPResponseEvent((CASSLPHandleIPEvent)stack.valueAt (0));
    }
    break;
  case 18:
  if (yyn == 18)
    {
        // Later handle-IP events are added to the same response object, and that object is passed
        // up as $$.
        yyval = (CASSLPResponseEvent)stack.valueAt (1);
        ((CASSLPResponseEvent)stack.valueAt (1)).add((CASSLPHandleIPEvent)stack.valueAt (0));
    }
    break;
  case 19:
  if (yyn == 19)
    {
        yyval = new CIMSLPResponseEvent((CIMSLPHandleIPEvent)stack.valueAt (0));
    }
    break;
  case 20:
  if (yyn == 20)
    {
        yyval = (CIMSLPResponseEvent)stack.valueAt (1);
        ((CIMSLPResponseEvent)stack.valueAt (1)).add((CIMSLPHandleIPEvent)stack.valueAt (0));
    }
    break;
  case 21:
  if (yyn == 21)
    {
        // One IP handled: start creating the protocol, then creating it.
        yyval = new CASSLPHandleIPEvent(
            (CASStartCreateIPProtRecord)stack.valueAt (1),
            (CASCreatingIPProtRecord)stack.valueAt (0));
    }
    break;
  case 22:
  if (yyn == 22)
    {
        // Unreachable IP: start creating the protocol, unable to connect, then not reachable.
        yyval = new CASSLPHandleIPEvent(
            (CASStartCreateIPProtRecord)stack.valueAt (2),
            (SLPUnableToConnectRecord)stack.valueAt (1),
            (CASNotReachableRecord)stack.valueAt (0));
    }
    break;
  case 23:
  if (yyn == 23)
    {
        yyval = new CIMSLPHandleIPEvent(
            (CIMStartCreateIPProtRecord)stack.valueAt (1),
            (SLPAbleToConnetRecord)stack.valueAt (0));
    }
    break;
  case 24:
  if (yyn == 24)
    {
        yyval = new CIMSLPHandleIPEvent(
            (CIMStartCreateIPProtRecord)stack.valueAt (2),
            (SLPUnableToConnectRecord)stack.valueAt (1),
            (CIMNotReachableRecord)stack.valueAt (0));
    }
    break;
  case 25:
  if (yyn == 25)
    {
        yyval = new CASDiscoveryEvent(
            (CASDiscoveryStartRecord)stack.valueAt (2),
            (CASDiscoveryNoResponseRecord)stack.valueAt (1),
            (CASDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 26:
  if (yyn == 26)
    {
        yyval = new CASDiscoveryEvent(
            (CASDiscoveryStartRecord)stack.valueAt (3),
            (CASDiscoverySLPResponseRcvRecord)stack.valueAt (2),
            (CASSLPResponseEvent)stack.valueAt (1),
            (CASDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 27:
  if (yyn == 27)
    {
        // Longest CAS form, six symbols. The SLP response list at valueAt(3) sits between the
        // response record and the collection update.
        yyval = new CASDiscoveryEvent(
            (CASDiscoveryStartRecord)stack.valueAt (5),
            (CASDiscoverySLPResponseRcvRecord)stack.valueAt (4),
            (CASSLPResponseEvent)stack.valueAt (3),
            (CASDiscoveryUpdateCollectionRecord)stack.valueAt (2),
            (CASDiscoveryUpdateErrorRecord)stack.valueAt (1),
            (CASDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 28:
  if (yyn == 28)
    {
        yyval = new CASDiscoveryEvent(
            (CASDiscoveryStartRecord)stack.valueAt (4),
            (CASDiscoverySLPResponseRcvRecord)stack.valueAt (3),
            (CASSLPResponseEvent)stack.valueAt (2),
            (CASDiscoveryUpdateCollectionRecord)stack.valueAt (1),
            (CASDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 29:
  if (yyn == 29)
    {
        yyval = new CIMDiscoveryEvent(
            (CIMDiscoveryStartRecord)stack.valueAt (2),
            (CIMDiscoveryNoResponseRecord)stack.valueAt (1),
            (CIMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 30:
  if (yyn == 30)
    {
        yyval = new CIMDiscoveryEvent(
            (CIMDiscoveryStartRecord)stack.valueAt (3),
            (CIMDiscoverySLPResponseRcvRecord)stack.valueAt (2),
            (CIMSLPResponseEvent)stack.valueAt (1),
            (CIMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 31:
  if (yyn == 31)
    {
        yyval = new CIMDiscoveryEvent(
            (CIMDiscoveryStartRecord)stack.valueAt (5),
            (CIMDiscoverySLPResponseRcvRecord)stack.valueAt (4),
            (CIMSLPResponseEvent)stack.valueAt (3),
            (CIMDiscoveryUpdateCollectionRecord)stack.valueAt (2),
            (CIMDiscoveryUpdateErrorRecord)stack.valueAt (1),
            (CIMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;
  case 32:
  if (yyn == 32)
    {
        yyval = new CIMDiscoveryEvent(
            (CIMDiscoveryStartRecord)stack.valueAt (4),
            (CIMDiscoverySLPResponseRcvRecord)stack.valueAt (3),
            (CIMSLPResponseEvent)stack.valueAt (2),
            (CIMDiscoveryUpdateCollectionRecord)stack.valueAt (1),
            (CIMDiscoveryEndRecord)stack.valueAt (0));
    }
    break;

  default:
    break;
        }
        yy_symbol_print("-> $$ =", yyr1_[yyn], yyval);

        // Pop only after the action has read its values. Popping first would shift the valueAt
        // offsets the casts above rely on.
        stack.pop (yylen); /* Actions finished */
        yylen = 0;

        /* Shift the result of the reduction.  */
        yyn = yyr1_[yyn];
        // Goto step. Nonterminal numbers start at yyntokens_ (35), so yyn - yyntokens_ indexes
        // yypgoto_. That entry plus the state now on top gives a yytable_ slot, used only if
        // yycheck_ confirms that state; otherwise yydefgoto_ gives the target.
        int yystate = yypgoto_[yyn - yyntokens_] + stack.stateAt (0);

        if (0 <= yystate && yystate <= yylast_
            && yycheck_[yystate] == stack.stateAt (0))
        {
          yystate = yytable_[yystate];
        } else {
          yystate = yydefgoto_[yyn - yyntokens_];
        }

        stack.push(yystate, yyval);

        // This is the only return from yyaction, so the action codes YYACCEPT through YYFAIL never
        // come back from here.
        return YYNEWSTATE;
    }

  /* Return YYSTR after stripping away unnecessary quotes and
     backslashes, so that it's suitable for yyerror.  The heuristic is
     that double-quoting is unnecessary unless the string contains an
     apostrophe, a comma, or backslash (other than backslash-backslash).
     YYSTR is taken from yytname.  */
  private final String yytnamerr_(String yystr)
  {
    if (yystr.charAt (0) == '"')
    {
      StringBuffer yyr = new StringBuffer();
      strip_quotes: for (int i = 1; i < yystr.length(); i++)
      {
        switch (yystr.charAt(i))
        {
        case '\'':
        case ',':
          break strip_quotes;

        case '\\':
          if (yystr.charAt(++i) != '\\')
            break strip_quotes;
          /* Fall through.  */
        default:
          yyr.append(yystr.charAt(i));
          break;

        case '"':
          return yyr.toString();
        }
      }
    }
    else if (yystr.equals ("$end"))
      return "end of input";

    return yystr;
  }

  /*--------------------------------.
  | Print this symbol on YYOUTPUT.  |
  `--------------------------------*/

  private void yy_symbol_print (String s, int yytype,
			         Object yyvaluep               )
  {
    if (yydebug > 0)
    yycdebug (s + (yytype < yyntokens_ ? " token " : " nterm ")
	      + yytname_[yytype] + " ("
	      + (yyvaluep == null ? "(null)" : yyvaluep.toString()) + ")");
  }

  /**
   * Parse input from the scanner that was specified at object construction
   * time.  Method returns <tt>true</tt> on success, <tt>false</tt> on failures.
   */

  public boolean parse ()
    throws IOException

  {
    /* Lookahead token kind.  */
    int yychar = yyempty_;
    /* The token */
    int yytoken = 0;

    /* State.  */
    int yyn = 0;
    int yylen = 0;
    int yystate = 0;

    // Each call starts a fresh stack at state 0. result is not cleared here and changes only when
    // rule 2 reduces again.
    YYStack yystack = new YYStack();

    /* Error count.  */
    int yynerrs_ = 0;

    int label = YYNEWSTATE;

    /* Semantic value of the lookahead.  */
    Object yylval = null;

    yycdebug("Starting parse\n");
    yyerrstatus_ = 0;


    /* Initialize the stack.  */
    yystack.push (yystate, yylval);

    for (;;)
      switch (label)
      {
        /* New state.  The state is already pushed when we come here.  */
      case YYNEWSTATE:
        yycdebug("Entering state " + yystate + "\n");
        if (yydebug > 0)
	  yystack.print(yyDebugStream);

	/* Accept?  */
        if (yystate == yyfinal_)
	  return true;

	/* Take a decision.  First try without lookahead.  */
        yyn = yypact_[yystate];
        // A state with only a default action reduces without reading a token, so no lookahead is
        // consumed early.
        if (yypact_ninf_ == yyn)
        {
	  label = YYDEFAULT;
	  break;
	}

	/* Read a token.  */
        if (yychar == yyempty_)
	{
	  yycdebug("Reading a token: ");
	  // The value is fetched immediately so it belongs to this token. It is pushed together with
	  // the token when shifted.
	  yychar = yylex();
	  yylval = yylexer.getLVal();
	}

        /* Convert token to internal form.  */
        if (yychar <= EOF)
        {
          // Every negative code is normalised to EOF, so later end-of-input tests can compare by
          // equality.
          yytoken = yychar = EOF;
          yycdebug("Now at end of input.\n");
        } else {
	  yytoken = yytranslate_ (yychar);
	  yy_symbol_print ("Next token is", yytoken,
			   yylval);
	}

	/* If the proper action on seeing token YYTOKEN is to reduce or to
	   detect an error, take that action.  */
	yyn += yytoken;
	// A slot out of range, or one owned by another token, falls back to the state's default
	// reduction.
	if (yyn < 0 || yylast_ < yyn || yycheck_[yyn] != yytoken) {
	  label = YYDEFAULT;
	}

        /* <= 0 means reduce or error.  */
        else if ((yyn = yytable_[yyn]) <= 0)
        {
          // Zero or yytable_ninf_ both mean a syntax error on this lookahead.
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
          yy_symbol_print("Shifting", yytoken,
		          yylval);

          /* Discard the token being shifted.  */
          yychar = yyempty_;

          /* Count tokens shifted since error; after three, turn off error
             status.  */
          if (yyerrstatus_ > 0)
	    --yyerrstatus_;

          // A positive table entry is the target state of the shift.
          yystate = yyn;
          yystack.push (yystate, yylval);
          label = YYNEWSTATE;
	}
	break;

      /*-----------------------------------------------------------.
      | yydefault -- do the default action for the current state.  |
      `-----------------------------------------------------------*/
      case YYDEFAULT:
        // Zero in yydefact_ means the state has no default reduction, so the lookahead is an
        // error.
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
        // yylen tells yyaction how many entries to pop once the action has run.
        yylen = yyr2_[yyn];
        label = yyaction(yyn, yystack, yylen);
	// yyaction has already pushed the goto state, so the new current state is read back from the
	// stack.
	yystate = yystack.stateAt(0);
	break;

      /*------------------------------------.
      | yyerrlab -- here on detecting error |
      `------------------------------------*/
      case YYFAIL:
        /* If not already recovering from an error, report this error.  */
        if (yyerrstatus_ == 0)
          {
	    // Reported only while not recovering, so a run of bad records after one error yields one
	    // message.
	    ++yynerrs_;
	    yyerror(yysyntax_error (yystate, yytoken));
	  }

	// Status 3 means no real token was shifted since recovery began, so the same lookahead failed
	// again. At end of input the parse fails; otherwise the token is dropped so the next attempt
	// reads a new one.
	if (yyerrstatus_ == 3)
	  {
	    /* If just tried and failed to reuse lookahead token after an
	     error, discard it.  */

	    if (yychar <= EOF)
	      {
	      // Return failure if at end of input.
	      if (yychar == EOF)
	        return false;
	    } else {
	      yychar = yyempty_;
	    }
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
	yystate = yystack.stateAt(0);
	label = YYERRLAB1;
	break;

      /*-------------------------------------------------------------.
      | yyerrlab1 -- common code for both syntax error and YYERROR.  |
      `-------------------------------------------------------------*/
      case YYERRLAB1:
        // Three real tokens must be shifted before syntax errors are reported again.
        yyerrstatus_ = 3;	/* Each real token shifted decrements this.  */
        for (;;)
	  {
            // Looks for a state whose row shifts the error token (internal number 1), popping
            // states until one does. Returns false instead once the stack is down to height 1.
            yyn = yypact_[yystate];
            if (yypact_ninf_ != yyn)
	    {
              yyn += yyterror_;
              if (0 <= yyn && yyn <= yylast_ && yycheck_[yyn] == yyterror_)
	        {
                  yyn = yytable_[yyn];
		  if (0 < yyn)
		    break;
		}
	    }

	    /* Pop the current state because it cannot handle the error token.  */
	    if (yystack.height == 1)
	    return false;

	    yystack.pop();
	    yystate = yystack.stateAt(0);
	    if (yydebug > 0)
	      yystack.print(yyDebugStream);
	  }

	/* Shift the error token.  */
	yy_symbol_print("Shifting", yystos_[yyn],
		        yylval);

        yystate = yyn;
        // The error token is pushed with the current lookahead value. The rule that consumes it
        // does not read that value.
        yystack.push(yyn, yylval);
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

  /* YYTRANSLATE_(TOKEN) -- Bison symbol number corresponding to TOKEN.  */
  private static final byte yytranslate_ (int t)
  {
    // Negative codes do not reach here, because parse maps them to EOF first. Codes above 289
    // become $undefined (2).
    if (t >= 0 && t <= yyuser_token_number_max_)
      return yytranslate_table_[t];
    else
      return yyundef_token_;
  }

  /**
   * Indexed directly by scanner code 0..yyuser_token_number_max_, so it holds 290 entries.
   */
  private static final byte yytranslate_table_[] =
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
    25,    26,    27,    28,    29,    30,    31,    32,    33,    34
  };

  /* Number of tokens.  */
  private static final int yyntokens_ = 35;

  /* YYMAXUTOK -- Last valid token kind.  */
  private static final int yyuser_token_number_max_ = 289;
  private static final int yyundef_token_ = 2;



  /**
   * Returns the log created by the empty ddf_log rule. It is null until a parse reduces that rule
   * and is not cleared by a later parse.
   */
  public DDFLogEvent getResult() { return result; }
  private DDFLogEvent result;


}  // class YYParser
