/* A Bison parser, made by GNU Bison 3.8.2.  */

/* Skeleton implementation for Bison LALR(1) parsers in Java

   Copyright (C) 2007-2015, 2018-2021 Free Software Foundation, Inc.

   This program is free software: you can redistribute it and/or modify
   it under the terms of the GNU General Public License as published by
   the Free Software Foundation, either version 3 of the License, or
   (at your option) any later version.

   This program is distributed in the hope that it will be useful,
   but WITHOUT ANY WARRANTY; without even the implied warranty of
   MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the
   GNU General Public License for more details.

   You should have received a copy of the GNU General Public License
   along with this program.  If not, see <https://www.gnu.org/licenses/>.  */

/* As a special exception, you may create a larger work that contains
   part or all of the Bison parser skeleton and distribute that work
   under terms of your choice, so long as that work isn't itself a
   parser generator using the skeleton or a modified version thereof
   as a parser skeleton.  Alternatively, if you modify or redistribute
   the parser skeleton itself, you may (at your option) remove this
   special exception, which will cause the skeleton and the resulting
   Bison output files to be licensed under the GNU General Public
   License without this special exception.

   This special exception was added by the Free Software Foundation in
   version 2.2 of Bison.  */

/* DO NOT RELY ON FEATURES THAT ARE NOT DOCUMENTED in the manual,
   especially those whose name start with YY_ or yy_.  They are
   private implementation details that can be changed or removed.  */

package com.ibm.ddf.norvovan.access.parser;



import java.text.MessageFormat;
import java.util.ArrayList;
/* "%code imports" blocks.  */
/* "access.y":10  */

import com.ibm.ddf.norvovan.access.events.CASAccessEvent;
import com.ibm.ddf.norvovan.access.events.CIMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DCOMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DDFAccessLogEvent;
import com.ibm.ddf.norvovan.access.events.OSMepAccessEvent;
import com.ibm.ddf.norvovan.access.events.OSMepRunningReqAccessEvent;
import com.ibm.ddf.norvovan.access.events.SSHAccessEvent;
import com.ibm.ddf.norvovan.access.records.OSMepAccessEndRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessRcvAllRspRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.OSMepRunningReqAccessRecord;
import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.cas.CASAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.cim.CIMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.dcom.DCOMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessAuthErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessConnErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotAllowedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotPriviledgedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessStartRecord;

/* "YYParser.java":68  */

/**
 * A Bison parser, automatically generated from <tt>access.y</tt>.
 *
 * @author LALR (1) parser skeleton written by Paolo Bonzini.
 */
public class YYParser
{
  /** Version number for the Bison executable that generated this parser.  */
  public static final String bisonVersion = "3.8.2";

  /** Name of the skeleton that generated this parser.  */
  public static final String bisonSkeleton = "lalr1.java";






  public enum SymbolKind
  {
    S_YYEOF(0),                    /* "end of file"  */
    S_YYerror(1),                  /* error  */
    S_YYUNDEF(2),                  /* "invalid token"  */
    S_OSMEP_ACCESS_START(3),       /* OSMEP_ACCESS_START  */
    S_OSMEP_ACCESS_RUNNING_REQ_ACCESS(4), /* OSMEP_ACCESS_RUNNING_REQ_ACCESS  */
    S_OSMEP_ACCESS_END(5),         /* OSMEP_ACCESS_END  */
    S_OSMEP_ACCESS_RCV_ALL_RSP(6), /* OSMEP_ACCESS_RCV_ALL_RSP  */
    S_CAS_ACCESS_START(7),         /* CAS_ACCESS_START  */
    S_DCOM_ACCESS_START(8),        /* DCOM_ACCESS_START  */
    S_SSH_ACCESS_START(9),         /* SSH_ACCESS_START  */
    S_CIM_ACCESS_START(10),        /* CIM_ACCESS_START  */
    S_PROTOCOL_RSP_RCV(11),        /* PROTOCOL_RSP_RCV  */
    S_SSH_ACCESS_AUTH_ERROR(12),   /* SSH_ACCESS_AUTH_ERROR  */
    S_SSH_ACCESS_CONN_ERROR(13),   /* SSH_ACCESS_CONN_ERROR  */
    S_SSH_ACCESS_NOT_ALLOWED(14),  /* SSH_ACCESS_NOT_ALLOWED  */
    S_SSH_ACCESS_NOT_PRIVILEDGED(15), /* SSH_ACCESS_NOT_PRIVILEDGED  */
    S_YYACCEPT(16),                /* $accept  */
    S_ddf_access_log(17),          /* ddf_access_log  */
    S_os_mep_access(18),           /* os_mep_access  */
    S_os_mep_running(19),          /* os_mep_running  */
    S_ssh_access(20),              /* ssh_access  */
    S_cas_access(21),              /* cas_access  */
    S_cim_access(22),              /* cim_access  */
    S_dcom_access(23);             /* dcom_access  */


    private final int yycode_;

    SymbolKind (int n) {
      this.yycode_ = n;
    }

    private static final SymbolKind[] values_ = {
      SymbolKind.S_YYEOF,
      SymbolKind.S_YYerror,
      SymbolKind.S_YYUNDEF,
      SymbolKind.S_OSMEP_ACCESS_START,
      SymbolKind.S_OSMEP_ACCESS_RUNNING_REQ_ACCESS,
      SymbolKind.S_OSMEP_ACCESS_END,
      SymbolKind.S_OSMEP_ACCESS_RCV_ALL_RSP,
      SymbolKind.S_CAS_ACCESS_START,
      SymbolKind.S_DCOM_ACCESS_START,
      SymbolKind.S_SSH_ACCESS_START,
      SymbolKind.S_CIM_ACCESS_START,
      SymbolKind.S_PROTOCOL_RSP_RCV,
      SymbolKind.S_SSH_ACCESS_AUTH_ERROR,
      SymbolKind.S_SSH_ACCESS_CONN_ERROR,
      SymbolKind.S_SSH_ACCESS_NOT_ALLOWED,
      SymbolKind.S_SSH_ACCESS_NOT_PRIVILEDGED,
      SymbolKind.S_YYACCEPT,
      SymbolKind.S_ddf_access_log,
      SymbolKind.S_os_mep_access,
      SymbolKind.S_os_mep_running,
      SymbolKind.S_ssh_access,
      SymbolKind.S_cas_access,
      SymbolKind.S_cim_access,
      SymbolKind.S_dcom_access
    };

    static final SymbolKind get(int code) {
      return values_[code];
    }

    public final int getCode() {
      return this.yycode_;
    }

    /* Return YYSTR after stripping away unnecessary quotes and
       backslashes, so that it's suitable for yyerror.  The heuristic is
       that double-quoting is unnecessary unless the string contains an
       apostrophe, a comma, or backslash (other than backslash-backslash).
       YYSTR is taken from yytname.  */
    private static String yytnamerr_(String yystr)
    {
      if (yystr.charAt (0) == '"')
        {
          StringBuffer yyr = new StringBuffer();
          strip_quotes: for (int i = 1; i < yystr.length(); i++)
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
      return yystr;
    }

    /* YYTNAME[SYMBOL-NUM] -- String name of the symbol SYMBOL-NUM.
       First, the terminals, then, starting at \a YYNTOKENS_, nonterminals.  */
    private static final String[] yytname_ = yytname_init();
  private static final String[] yytname_init()
  {
    return new String[]
    {
  "\"end of file\"", "error", "\"invalid token\"", "OSMEP_ACCESS_START",
  "OSMEP_ACCESS_RUNNING_REQ_ACCESS", "OSMEP_ACCESS_END",
  "OSMEP_ACCESS_RCV_ALL_RSP", "CAS_ACCESS_START", "DCOM_ACCESS_START",
  "SSH_ACCESS_START", "CIM_ACCESS_START", "PROTOCOL_RSP_RCV",
  "SSH_ACCESS_AUTH_ERROR", "SSH_ACCESS_CONN_ERROR",
  "SSH_ACCESS_NOT_ALLOWED", "SSH_ACCESS_NOT_PRIVILEDGED", "$accept",
  "ddf_access_log", "os_mep_access", "os_mep_running", "ssh_access",
  "cas_access", "cim_access", "dcom_access", null
    };
  }

    /* The user-facing name of this symbol.  */
    public final String getName() {
      return yytnamerr_(yytname_[yycode_]);
    }

  };


  /**
   * Communication interface between the scanner and the Bison-generated
   * parser <tt>YYParser</tt>.
   */
  public interface Lexer {
    /* Token kinds.  */
    /** Token "end of file", to be returned by the scanner.  */
    static final int YYEOF = 0;
    /** Token error, to be returned by the scanner.  */
    static final int YYerror = 256;
    /** Token "invalid token", to be returned by the scanner.  */
    static final int YYUNDEF = 271;
    /** Token OSMEP_ACCESS_START, to be returned by the scanner.  */
    static final int OSMEP_ACCESS_START = 258;
    /** Token OSMEP_ACCESS_RUNNING_REQ_ACCESS, to be returned by the scanner.  */
    static final int OSMEP_ACCESS_RUNNING_REQ_ACCESS = 259;
    /** Token OSMEP_ACCESS_END, to be returned by the scanner.  */
    static final int OSMEP_ACCESS_END = 260;
    /** Token OSMEP_ACCESS_RCV_ALL_RSP, to be returned by the scanner.  */
    static final int OSMEP_ACCESS_RCV_ALL_RSP = 261;
    /** Token CAS_ACCESS_START, to be returned by the scanner.  */
    static final int CAS_ACCESS_START = 262;
    /** Token DCOM_ACCESS_START, to be returned by the scanner.  */
    static final int DCOM_ACCESS_START = 263;
    /** Token SSH_ACCESS_START, to be returned by the scanner.  */
    static final int SSH_ACCESS_START = 264;
    /** Token CIM_ACCESS_START, to be returned by the scanner.  */
    static final int CIM_ACCESS_START = 265;
    /** Token PROTOCOL_RSP_RCV, to be returned by the scanner.  */
    static final int PROTOCOL_RSP_RCV = 266;
    /** Token SSH_ACCESS_AUTH_ERROR, to be returned by the scanner.  */
    static final int SSH_ACCESS_AUTH_ERROR = 267;
    /** Token SSH_ACCESS_CONN_ERROR, to be returned by the scanner.  */
    static final int SSH_ACCESS_CONN_ERROR = 268;
    /** Token SSH_ACCESS_NOT_ALLOWED, to be returned by the scanner.  */
    static final int SSH_ACCESS_NOT_ALLOWED = 269;
    /** Token SSH_ACCESS_NOT_PRIVILEDGED, to be returned by the scanner.  */
    static final int SSH_ACCESS_NOT_PRIVILEDGED = 270;

    /** Deprecated, use YYEOF instead.  */
    public static final int EOF = YYEOF;


    /**
     * Method to retrieve the semantic value of the last scanned token.
     * @return the semantic value of the last scanned token.
     */
    Object getLVal();

    /**
     * Entry point for the scanner.  Returns the token identifier corresponding
     * to the next token and prepares to return the semantic value
     * of the token.
     * @return the token identifier corresponding to the next token.
     */
    int yylex() throws java.io.IOException;

    /**
     * Emit an errorin a user-defined way.
     *
     *
     * @param msg The string for the error message.
     */
     void yyerror(String msg);


  }


  /**
   * The object doing lexical analysis for us.
   */
  private Lexer yylexer;





  /**
   * Instantiates the Bison-generated parser.
   * @param yylexer The scanner that will supply tokens to the parser.
   */
  public YYParser(Lexer yylexer)
  {

    this.yylexer = yylexer;

  }


  private java.io.PrintStream yyDebugStream = System.err;

  /**
   * The <tt>PrintStream</tt> on which the debugging output is printed.
   */
  public final java.io.PrintStream getDebugStream() { return yyDebugStream; }

  /**
   * Set the <tt>PrintStream</tt> on which the debug output is printed.
   * @param s The stream that is used for debugging output.
   */
  public final void setDebugStream(java.io.PrintStream s) { yyDebugStream = s; }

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


  private int yynerrs = 0;

  /**
   * The number of syntax errors so far.
   */
  public final int getNumberOfErrors() { return yynerrs; }

  /**
   * Print an error message via the lexer.
   *
   * @param msg The error message.
   */
  public final void yyerror(String msg) {
      yylexer.yyerror(msg);
  }


  protected final void yycdebugNnl(String s) {
    if (0 < yydebug)
      yyDebugStream.print(s);
  }

  protected final void yycdebug(String s) {
    if (0 < yydebug)
      yyDebugStream.println(s);
  }

  private final class YYStack {
    private int[] stateStack = new int[16];
    private Object[] valueStack = new Object[16];

    public int size = 16;
    public int height = -1;

    public final void push(int state, Object value) {
      height++;
      if (size == height) {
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

    public final void pop() {
      pop(1);
    }

    public final void pop(int num) {
      // Avoid memory leaks... garbage collection is a white lie!
      if (0 < num) {
        java.util.Arrays.fill(valueStack, height - num + 1, height + 1, null);
      }
      height -= num;
    }

    public final int stateAt(int i) {
      return stateStack[height - i];
    }

    public final Object valueAt(int i) {
      return valueStack[height - i];
    }

    // Print the state stack on the debug stream.
    public void print(java.io.PrintStream out) {
      out.print ("Stack now");

      for (int i = 0; i <= height; i++) {
        out.print(' ');
        out.print(stateStack[i]);
      }
      out.println();
    }
  }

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
   * Internal return codes that are not supported for user semantic
   * actions.
   */
  private static final int YYERRLAB = 3;
  private static final int YYNEWSTATE = 4;
  private static final int YYDEFAULT = 5;
  private static final int YYREDUCE = 6;
  private static final int YYERRLAB1 = 7;
  private static final int YYRETURN = 8;


  private int yyerrstatus_ = 0;


  /**
   * Whether error recovery is being done.  In this state, the parser
   * reads token until it reaches a known state, and then restarts normal
   * operation.
   */
  public final boolean recovering ()
  {
    return yyerrstatus_ != 0;
  }

  /** Compute post-reduction state.
   * @param yystate   the current state
   * @param yysym     the nonterminal to push on the stack
   */
  private int yyLRGotoState(int yystate, int yysym) {
    int yyr = yypgoto_[yysym - YYNTOKENS_] + yystate;
    if (0 <= yyr && yyr <= YYLAST_ && yycheck_[yyr] == yystate)
      return yytable_[yyr];
    else
      return yydefgoto_[yysym - YYNTOKENS_];
  }

  private int yyaction(int yyn, YYStack yystack, int yylen)
  {
    /* If YYLEN is nonzero, implement the default value of the action:
       '$$ = $1'.  Otherwise, use the top of the stack.

       Otherwise, the following line sets YYVAL to garbage.
       This behavior is undocumented and Bison
       users should not rely upon it.  */
    Object yyval = (0 < yylen) ? yystack.valueAt(yylen - 1) : yystack.valueAt(0);

    yyReducePrint(yyn, yystack);

    switch (yyn)
      {
          case 2: /* ddf_access_log: %empty  */
  if (yyn == 2)
    /* "access.y":64  */
                                  { result = new DDFAccessLogEvent(); yyval = result; };
  break;


  case 3: /* ddf_access_log: ddf_access_log os_mep_access  */
  if (yyn == 3)
    /* "access.y":65  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))).addEvent(((OSMepAccessEvent)(yystack.valueAt (0)))); };
  break;


  case 4: /* ddf_access_log: ddf_access_log ssh_access  */
  if (yyn == 4)
    /* "access.y":66  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))).addEvent(((SSHAccessEvent)(yystack.valueAt (0)))); };
  break;


  case 5: /* ddf_access_log: ddf_access_log cas_access  */
  if (yyn == 5)
    /* "access.y":67  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))).addEvent(((CASAccessEvent)(yystack.valueAt (0)))); };
  break;


  case 6: /* ddf_access_log: ddf_access_log cim_access  */
  if (yyn == 6)
    /* "access.y":68  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))).addEvent(((CIMAccessEvent)(yystack.valueAt (0)))); };
  break;


  case 7: /* ddf_access_log: ddf_access_log dcom_access  */
  if (yyn == 7)
    /* "access.y":69  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))).addEvent(((DCOMAccessEvent)(yystack.valueAt (0)))); };
  break;


  case 8: /* ddf_access_log: ddf_access_log error  */
  if (yyn == 8)
    /* "access.y":70  */
                                  { yyval = ((DDFAccessLogEvent)(yystack.valueAt (1))); };
  break;


  case 9: /* os_mep_access: OSMEP_ACCESS_START os_mep_running OSMEP_ACCESS_RCV_ALL_RSP OSMEP_ACCESS_END  */
  if (yyn == 9)
    /* "access.y":75  */
                                  { yyval = new OSMepAccessEvent(((OSMepAccessStartRecord)(yystack.valueAt (3))), ((OSMepRunningReqAccessEvent)(yystack.valueAt (2))), ((OSMepAccessRcvAllRspRecord)(yystack.valueAt (1))), ((OSMepAccessEndRecord)(yystack.valueAt (0)))); };
  break;


  case 10: /* os_mep_access: OSMEP_ACCESS_START OSMEP_ACCESS_END  */
  if (yyn == 10)
    /* "access.y":77  */
                                  { yyval = new OSMepAccessEvent(((OSMepAccessStartRecord)(yystack.valueAt (1))), ((OSMepAccessEndRecord)(yystack.valueAt (0)))); };
  break;


  case 11: /* os_mep_running: OSMEP_ACCESS_RUNNING_REQ_ACCESS  */
  if (yyn == 11)
    /* "access.y":81  */
                                                   { yyval = new OSMepRunningReqAccessEvent(((OSMepRunningReqAccessRecord)(yystack.valueAt (0)))); };
  break;


  case 12: /* os_mep_running: os_mep_running OSMEP_ACCESS_RUNNING_REQ_ACCESS  */
  if (yyn == 12)
    /* "access.y":82  */
                                                   { ((OSMepRunningReqAccessEvent)(yystack.valueAt (1))).add(((OSMepRunningReqAccessRecord)(yystack.valueAt (0)))); yyval = ((OSMepRunningReqAccessEvent)(yystack.valueAt (1))); };
  break;


  case 13: /* ssh_access: SSH_ACCESS_START PROTOCOL_RSP_RCV  */
  if (yyn == 13)
    /* "access.y":87  */
                                  { yyval = new SSHAccessEvent(((SSHAccessStartRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 14: /* ssh_access: SSH_ACCESS_START SSH_ACCESS_NOT_PRIVILEDGED SSH_ACCESS_NOT_ALLOWED PROTOCOL_RSP_RCV  */
  if (yyn == 14)
    /* "access.y":89  */
                                  { yyval = new SSHAccessEvent(((SSHAccessStartRecord)(yystack.valueAt (3))), ((SSHAccessNotPriviledgedRecord)(yystack.valueAt (2))), ((SSHAccessNotAllowedRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 15: /* ssh_access: SSH_ACCESS_START SSH_ACCESS_AUTH_ERROR PROTOCOL_RSP_RCV  */
  if (yyn == 15)
    /* "access.y":91  */
                                  { yyval = new SSHAccessEvent(((SSHAccessStartRecord)(yystack.valueAt (2))), ((SSHAccessAuthErrorRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 16: /* ssh_access: SSH_ACCESS_START SSH_ACCESS_CONN_ERROR PROTOCOL_RSP_RCV  */
  if (yyn == 16)
    /* "access.y":93  */
                                  { yyval = new SSHAccessEvent(((SSHAccessStartRecord)(yystack.valueAt (2))), ((SSHAccessConnErrorRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 17: /* cas_access: CAS_ACCESS_START PROTOCOL_RSP_RCV  */
  if (yyn == 17)
    /* "access.y":96  */
                                                { yyval = new CASAccessEvent(((CASAccessStartRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 18: /* cim_access: CIM_ACCESS_START PROTOCOL_RSP_RCV  */
  if (yyn == 18)
    /* "access.y":97  */
                                                { yyval = new CIMAccessEvent(((CIMAccessStartRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;


  case 19: /* dcom_access: DCOM_ACCESS_START PROTOCOL_RSP_RCV  */
  if (yyn == 19)
    /* "access.y":98  */
                                                { yyval = new DCOMAccessEvent(((DCOMAccessStartRecord)(yystack.valueAt (1))), ((ProtocolRespRcvRecord)(yystack.valueAt (0)))); };
  break;



/* "YYParser.java":616  */

        default: break;
      }

    yySymbolPrint("-> $$ =", SymbolKind.get(yyr1_[yyn]), yyval);

    yystack.pop(yylen);
    yylen = 0;
    /* Shift the result of the reduction.  */
    int yystate = yyLRGotoState(yystack.stateAt(0), yyr1_[yyn]);
    yystack.push(yystate, yyval);
    return YYNEWSTATE;
  }


  /*--------------------------------.
  | Print this symbol on YYOUTPUT.  |
  `--------------------------------*/

  private void yySymbolPrint(String s, SymbolKind yykind,
                             Object yyvalue) {
      if (0 < yydebug) {
          yycdebug(s
                   + (yykind.getCode() < YYNTOKENS_ ? " token " : " nterm ")
                   + yykind.getName() + " ("
                   + (yyvalue == null ? "(null)" : yyvalue.toString()) + ")");
      }
  }


  /**
   * Parse input from the scanner that was specified at object construction
   * time.  Return whether the end of the input was reached successfully.
   *
   * @return <tt>true</tt> if the parsing succeeds.  Note that this does not
   *          imply that there were no syntax errors.
   */
  public boolean parse() throws java.io.IOException

  {


    /* Lookahead token kind.  */
    int yychar = YYEMPTY_;
    /* Lookahead symbol kind.  */
    SymbolKind yytoken = null;

    /* State.  */
    int yyn = 0;
    int yylen = 0;
    int yystate = 0;
    YYStack yystack = new YYStack ();
    int label = YYNEWSTATE;



    /* Semantic value of the lookahead.  */
    Object yylval = null;



    yycdebug ("Starting parse");
    yyerrstatus_ = 0;
    yynerrs = 0;

    /* Initialize the stack.  */
    yystack.push (yystate, yylval);



    for (;;)
      switch (label)
      {
        /* New state.  Unlike in the C/C++ skeletons, the state is already
           pushed when we come here.  */
      case YYNEWSTATE:
        yycdebug ("Entering state " + yystate);
        if (0 < yydebug)
          yystack.print (yyDebugStream);

        /* Accept?  */
        if (yystate == YYFINAL_)
          return true;

        /* Take a decision.  First try without lookahead.  */
        yyn = yypact_[yystate];
        if (yyPactValueIsDefault (yyn))
          {
            label = YYDEFAULT;
            break;
          }

        /* Read a lookahead token.  */
        if (yychar == YYEMPTY_)
          {

            yycdebug ("Reading a token");
            yychar = yylexer.yylex ();
            yylval = yylexer.getLVal();

          }

        /* Convert token to internal form.  */
        yytoken = yytranslate_ (yychar);
        yySymbolPrint("Next token is", yytoken,
                      yylval);

        if (yytoken == SymbolKind.S_YYerror)
          {
            // The scanner already issued an error message, process directly
            // to error recovery.  But do not keep the error token as
            // lookahead, it is too special and may lead us to an endless
            // loop in error recovery. */
            yychar = Lexer.YYUNDEF;
            yytoken = SymbolKind.S_YYUNDEF;
            label = YYERRLAB1;
          }
        else
          {
            /* If the proper action on seeing token YYTOKEN is to reduce or to
               detect an error, take that action.  */
            yyn += yytoken.getCode();
            if (yyn < 0 || YYLAST_ < yyn || yycheck_[yyn] != yytoken.getCode()) {
              label = YYDEFAULT;
            }

            /* <= 0 means reduce or error.  */
            else if ((yyn = yytable_[yyn]) <= 0)
              {
                if (yyTableValueIsError(yyn)) {
                  label = YYERRLAB;
                } else {
                  yyn = -yyn;
                  label = YYREDUCE;
                }
              }

            else
              {
                /* Shift the lookahead token.  */
                yySymbolPrint("Shifting", yytoken,
                              yylval);

                /* Discard the token being shifted.  */
                yychar = YYEMPTY_;

                /* Count tokens shifted since error; after three, turn off error
                   status.  */
                if (yyerrstatus_ > 0)
                  --yyerrstatus_;

                yystate = yyn;
                yystack.push(yystate, yylval);
                label = YYNEWSTATE;
              }
          }
        break;

      /*-----------------------------------------------------------.
      | yydefault -- do the default action for the current state.  |
      `-----------------------------------------------------------*/
      case YYDEFAULT:
        yyn = yydefact_[yystate];
        if (yyn == 0)
          label = YYERRLAB;
        else
          label = YYREDUCE;
        break;

      /*-----------------------------.
      | yyreduce -- Do a reduction.  |
      `-----------------------------*/
      case YYREDUCE:
        yylen = yyr2_[yyn];
        label = yyaction(yyn, yystack, yylen);
        yystate = yystack.stateAt(0);
        break;

      /*------------------------------------.
      | yyerrlab -- here on detecting error |
      `------------------------------------*/
      case YYERRLAB:
        /* If not already recovering from an error, report this error.  */
        if (yyerrstatus_ == 0)
          {
            ++yynerrs;
            if (yychar == YYEMPTY_)
              yytoken = null;
            yyreportSyntaxError(new Context(this, yystack, yytoken));
          }

        if (yyerrstatus_ == 3)
          {
            /* If just tried and failed to reuse lookahead token after an
               error, discard it.  */

            if (yychar <= Lexer.YYEOF)
              {
                /* Return failure if at end of input.  */
                if (yychar == Lexer.YYEOF)
                  return false;
              }
            else
              yychar = YYEMPTY_;
          }

        /* Else will try to reuse lookahead token after shifting the error
           token.  */
        label = YYERRLAB1;
        break;

      /*-------------------------------------------------.
      | errorlab -- error raised explicitly by YYERROR.  |
      `-------------------------------------------------*/
      case YYERROR:
        /* Do not reclaim the symbols of the rule which action triggered
           this YYERROR.  */
        yystack.pop (yylen);
        yylen = 0;
        yystate = yystack.stateAt(0);
        label = YYERRLAB1;
        break;

      /*-------------------------------------------------------------.
      | yyerrlab1 -- common code for both syntax error and YYERROR.  |
      `-------------------------------------------------------------*/
      case YYERRLAB1:
        yyerrstatus_ = 3;       /* Each real token shifted decrements this.  */

        // Pop stack until we find a state that shifts the error token.
        for (;;)
          {
            yyn = yypact_[yystate];
            if (!yyPactValueIsDefault (yyn))
              {
                yyn += SymbolKind.S_YYerror.getCode();
                if (0 <= yyn && yyn <= YYLAST_
                    && yycheck_[yyn] == SymbolKind.S_YYerror.getCode())
                  {
                    yyn = yytable_[yyn];
                    if (0 < yyn)
                      break;
                  }
              }

            /* Pop the current state because it cannot handle the
             * error token.  */
            if (yystack.height == 0)
              return false;


            yystack.pop ();
            yystate = yystack.stateAt(0);
            if (0 < yydebug)
              yystack.print (yyDebugStream);
          }

        if (label == YYABORT)
          /* Leave the switch.  */
          break;



        /* Shift the error token.  */
        yySymbolPrint("Shifting", SymbolKind.get(yystos_[yyn]),
                      yylval);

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




  /**
   * Information needed to get the list of expected tokens and to forge
   * a syntax error diagnostic.
   */
  public static final class Context {
    Context(YYParser parser, YYStack stack, SymbolKind token) {
      yyparser = parser;
      yystack = stack;
      yytoken = token;
    }

    private YYParser yyparser;
    private YYStack yystack;


    /**
     * The symbol kind of the lookahead token.
     */
    public final SymbolKind getToken() {
      return yytoken;
    }

    private SymbolKind yytoken;
    static final int NTOKENS = YYParser.YYNTOKENS_;

    /**
     * Put in YYARG at most YYARGN of the expected tokens given the
     * current YYCTX, and return the number of tokens stored in YYARG.  If
     * YYARG is null, return the number of expected tokens (guaranteed to
     * be less than YYNTOKENS).
     */
    int getExpectedTokens(SymbolKind yyarg[], int yyargn) {
      return getExpectedTokens (yyarg, 0, yyargn);
    }

    int getExpectedTokens(SymbolKind yyarg[], int yyoffset, int yyargn) {
      int yycount = yyoffset;
      int yyn = yypact_[this.yystack.stateAt(0)];
      if (!yyPactValueIsDefault(yyn))
        {
          /* Start YYX at -YYN if negative to avoid negative
             indexes in YYCHECK.  In other words, skip the first
             -YYN actions for this state because they are default
             actions.  */
          int yyxbegin = yyn < 0 ? -yyn : 0;
          /* Stay within bounds of both yycheck and yytname.  */
          int yychecklim = YYLAST_ - yyn + 1;
          int yyxend = yychecklim < NTOKENS ? yychecklim : NTOKENS;
          for (int yyx = yyxbegin; yyx < yyxend; ++yyx)
            if (yycheck_[yyx + yyn] == yyx && yyx != SymbolKind.S_YYerror.getCode()
                && !yyTableValueIsError(yytable_[yyx + yyn]))
              {
                if (yyarg == null)
                  yycount += 1;
                else if (yycount == yyargn)
                  return 0; // FIXME: this is incorrect.
                else
                  yyarg[yycount++] = SymbolKind.get(yyx);
              }
        }
      if (yyarg != null && yycount == yyoffset && yyoffset < yyargn)
        yyarg[yycount] = null;
      return yycount - yyoffset;
    }
  }





  /**
   * Build and emit a "syntax error" message in a user-defined way.
   *
   * @param ctx  The context of the error.
   */
  private void yyreportSyntaxError(Context yyctx) {
      yyerror("syntax error");
  }

  /**
   * Whether the given <code>yypact_</code> value indicates a defaulted state.
   * @param yyvalue   the value to check
   */
  private static boolean yyPactValueIsDefault(int yyvalue) {
    return yyvalue == yypact_ninf_;
  }

  /**
   * Whether the given <code>yytable_</code>
   * value indicates a syntax error.
   * @param yyvalue the value to check
   */
  private static boolean yyTableValueIsError(int yyvalue) {
    return yyvalue == yytable_ninf_;
  }

  private static final byte yypact_ninf_ = -7;
  private static final byte yytable_ninf_ = -1;

/* YYPACT[STATE-NUM] -- Index in YYTABLE of the portion describing
   STATE-NUM.  */
  private static final byte[] yypact_ = yypact_init();
  private static final byte[] yypact_init()
  {
    return new byte[]
    {
      -7,     0,    -7,    -7,    13,    -6,    -5,     1,     4,    -7,
      -7,    -7,    -7,    -7,    -7,    -7,    -2,    -7,    -7,    -7,
       8,     9,    -3,    -7,    -7,    16,    -7,    -7,    11,    -7,
      -7
    };
  }

/* YYDEFACT[STATE-NUM] -- Default reduction number in state STATE-NUM.
   Performed when YYTABLE does not specify something else to do.  Zero
   means the default is an error.  */
  private static final byte[] yydefact_ = yydefact_init();
  private static final byte[] yydefact_init()
  {
    return new byte[]
    {
       2,     0,     1,     8,     0,     0,     0,     0,     0,     3,
       4,     5,     6,     7,    11,    10,     0,    17,    19,    13,
       0,     0,     0,    18,    12,     0,    15,    16,     0,     9,
      14
    };
  }

/* YYPGOTO[NTERM-NUM].  */
  private static final byte[] yypgoto_ = yypgoto_init();
  private static final byte[] yypgoto_init()
  {
    return new byte[]
    {
      -7,    -7,    -7,    -7,    -7,    -7,    -7,    -7
    };
  }

/* YYDEFGOTO[NTERM-NUM].  */
  private static final byte[] yydefgoto_ = yydefgoto_init();
  private static final byte[] yydefgoto_init()
  {
    return new byte[]
    {
       0,     1,     9,    16,    10,    11,    12,    13
    };
  }

/* YYTABLE[YYPACT[STATE-NUM]] -- What to do in state STATE-NUM.  If
   positive, shift that token.  If negative, reduce the rule whose
   number is the opposite.  If YYTABLE_NINF, syntax error.  */
  private static final byte[] yytable_ = yytable_init();
  private static final byte[] yytable_init()
  {
    return new byte[]
    {
       2,     3,    24,     4,    25,    17,    18,     5,     6,     7,
       8,    28,    19,    20,    21,    23,    22,    14,    15,    26,
      27,    29,    30
    };
  }

private static final byte[] yycheck_ = yycheck_init();
  private static final byte[] yycheck_init()
  {
    return new byte[]
    {
       0,     1,     4,     3,     6,    11,    11,     7,     8,     9,
      10,    14,    11,    12,    13,    11,    15,     4,     5,    11,
      11,     5,    11
    };
  }

/* YYSTOS[STATE-NUM] -- The symbol kind of the accessing symbol of
   state STATE-NUM.  */
  private static final byte[] yystos_ = yystos_init();
  private static final byte[] yystos_init()
  {
    return new byte[]
    {
       0,    17,     0,     1,     3,     7,     8,     9,    10,    18,
      20,    21,    22,    23,     4,     5,    19,    11,    11,    11,
      12,    13,    15,    11,     4,     6,    11,    11,    14,     5,
      11
    };
  }

/* YYR1[RULE-NUM] -- Symbol kind of the left-hand side of rule RULE-NUM.  */
  private static final byte[] yyr1_ = yyr1_init();
  private static final byte[] yyr1_init()
  {
    return new byte[]
    {
       0,    16,    17,    17,    17,    17,    17,    17,    17,    18,
      18,    19,    19,    20,    20,    20,    20,    21,    22,    23
    };
  }

/* YYR2[RULE-NUM] -- Number of symbols on the right-hand side of rule RULE-NUM.  */
  private static final byte[] yyr2_ = yyr2_init();
  private static final byte[] yyr2_init()
  {
    return new byte[]
    {
       0,     2,     0,     2,     2,     2,     2,     2,     2,     4,
       2,     1,     2,     2,     4,     3,     3,     2,     2,     2
    };
  }



  /* YYRLINE[YYN] -- Source line where rule number YYN was defined.  */
  private static final byte[] yyrline_ = yyrline_init();
  private static final byte[] yyrline_init()
  {
    return new byte[]
    {
       0,    64,    64,    65,    66,    67,    68,    69,    70,    74,
      76,    81,    82,    86,    88,    90,    92,    96,    97,    98
    };
  }


  // Report on the debug stream that the rule yyrule is going to be reduced.
  private void yyReducePrint (int yyrule, YYStack yystack)
  {
    if (yydebug == 0)
      return;

    int yylno = yyrline_[yyrule];
    int yynrhs = yyr2_[yyrule];
    /* Print the symbols being reduced, and their result.  */
    yycdebug ("Reducing stack by rule " + (yyrule - 1)
              + " (line " + yylno + "):");

    /* The symbols being reduced.  */
    for (int yyi = 0; yyi < yynrhs; yyi++)
      yySymbolPrint("   $" + (yyi + 1) + " =",
                    SymbolKind.get(yystos_[yystack.stateAt(yynrhs - (yyi + 1))]),
                    yystack.valueAt ((yynrhs) - (yyi + 1)));
  }

  /* YYTRANSLATE_(TOKEN-NUM) -- Symbol number corresponding to TOKEN-NUM
     as returned by yylex, with out-of-bounds checking.  */
  private static final SymbolKind yytranslate_(int t)
  {
    // Last valid token kind.
    int code_max = 271;
    if (t <= 0)
      return SymbolKind.S_YYEOF;
    else if (t <= code_max)
      return SymbolKind.get(yytranslate_table_[t]);
    else
      return SymbolKind.S_YYUNDEF;
  }
  private static final byte[] yytranslate_table_ = yytranslate_table_init();
  private static final byte[] yytranslate_table_init()
  {
    return new byte[]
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
      15,     2
    };
  }


  private static final int YYLAST_ = 22;
  private static final int YYEMPTY_ = -2;
  private static final int YYFINAL_ = 2;
  private static final int YYNTOKENS_ = 16;

/* Unqualified %code blocks.  */
/* "access.y":33  */

  /** The log created by the empty ddf_access_log rule. */
  private DDFAccessLogEvent result;
  public DDFAccessLogEvent getResult() { return result; }

/* "YYParser.java":1206  */

}
/* "access.y":100  */

