#!/usr/bin/env python3
"""Builds the parse tables of des.impl.jp (java_grammar.tbl, partial_java_grammar.tbl).

Reads java.grammar (beside this file), the symbol names of JPNames / JPPartialNames and the
token ids of JPConst, lets GNU Bison compute the LALR(1) automaton (its XML report), and writes
the tables in the stream format of GrammarTables.  Run from anywhere:
    python3 src/main/grammar/mktables.py
Needs bison (Debian package "bison").
"""
import os, re, struct, subprocess, sys, tempfile, itertools
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.normpath(os.path.join(HERE, '..', '..', '..'))
JP = os.path.join(ROOT, 'src/main/java/com/syrorio/des/impl/jp')
OUT = os.path.join(ROOT, 'src/main/resources/com/syrorio/des/impl/jp')

OPS = {'(': 'SP_LPAREN', ')': 'SP_RPAREN', '{': 'SP_LBRACE', '}': 'SP_RBRACE', '[': 'SP_LBRACKET',
       ']': 'SP_RBRACKET', ';': 'SP_SEMI', ',': 'SP_COMMA', '.': 'SP_PERIOD', '+': 'OP_ADD',
       '-': 'OP_SUB', '*': 'OP_MUL', '/': 'OP_DIV', '%': 'OP_MOD', '&': 'OP_AND', '|': 'OP_OR',
       '^': 'OP_XOR', '~': 'OP_COMP', '!': 'OP_NOT', '++': 'OP_INC', '--': 'OP_DEC',
       '&&': 'OP_ANDIF', '||': 'OP_ORIF', '==': 'OP_EQ', '!=': 'OP_NE', '<=': 'OP_LE', '<': 'OP_LT',
       '>=': 'OP_GE', '>': 'OP_GT', '?': 'OP_HOOK', ':': 'OP_COLON', '<<': 'OP_LSH', '>>': 'OP_RSH',
       '>>>': 'OP_URSH', '=': 'OP_ASSIGN', '+=': 'OP_ADDASN', '-=': 'OP_SUBASN', '*=': 'OP_MULASN',
       '/=': 'OP_DIVASN', '&=': 'OP_ANDASN', '|=': 'OP_ORASN', '^=': 'OP_XORASN', '%=': 'OP_MODASN',
       '<<=': 'OP_LSHASN', '>>=': 'OP_RSHASN', '>>>=': 'OP_URSHASN',
       'IntegerLiteral': 'LT_INTEGER', 'FloatingPointLiteral': 'LT_FLOAT',
       'BooleanLiteral': 'LT_BOOLEAN', 'CharacterLiteral': 'LT_CHARACTER',
       'StringLiteral': 'LT_STRING', 'NullLiteral': 'LT_NULL', 'Identifier': 'ID_IDENTIFIER',
       '<EOI>': 'SP_ENDOFINPUT'}
# keywords the lexer may also hand over for a literal
ALIASES = {'KW_TRUE': 'BooleanLiteral', 'KW_FALSE': 'BooleanLiteral', 'KW_NULL': 'NullLiteral'}


def java_array(src, name):
    m = re.search(r'String\s*\[\]\s*' + name + r'\s*=\s*\{(.*?)\}\s*;', src, re.S)
    return re.findall(r'"((?:[^"\\]|\\.)*)"', m.group(1))


def jpconst():
    src = open(os.path.join(JP, 'JPConst.java')).read()
    vals = {}
    for name, expr in re.findall(r'public static final int\s+(\w+)\s*=\s*([^;]+);', src):
        vals[name] = eval(re.sub(r'[A-Za-z_]\w*', lambda m: str(vals[m.group(0)]), expr))
    return vals


def rules(partial):
    out = []
    for line in open(os.path.join(HERE, 'java.grammar')):
        line = line.split('#')[0].strip()
        if not line:
            continue
        tag = None
        m = re.search(r'\[(full|partial)\]$', line)
        if m:
            tag, line = m.group(1), line[:m.start()].strip()
        if tag == ('full' if partial else 'partial'):
            continue
        lhs, rhs = [s.strip() for s in line.split('=', 1)]
        syms = rhs.split()
        opt = [i for i, s in enumerate(syms) if s.endswith('?') and len(s) > 1]
        for keep in itertools.product([True, False], repeat=len(opt)):
            alt = []
            for i, s in enumerate(syms):
                if i in opt:
                    if keep[opt.index(i)]:
                        alt.append(s[:-1])
                else:
                    alt.append(s)
            if alt:
                out.append((lhs, alt))
    return out


def build(partial, names_file, outname):
    src = open(os.path.join(JP, names_file)).read()
    nonterms = java_array(src, 'nonterminal')
    terms = java_array(src, 'terminal')
    consts = jpconst()
    tokid = {}
    for t in terms:
        if t in OPS:
            tokid[t] = consts[OPS[t]]
        else:
            tokid[t] = consts['KW_' + t.upper()]
    prods = rules(partial)
    nt_index = {n: i for i, n in enumerate(nonterms)}
    t_index = {t: i for i, t in enumerate(terms)}
    for lhs, alt in prods:
        if lhs not in nt_index:
            sys.exit('unknown nonterminal ' + lhs)
        for s in alt:
            if s not in nt_index and s not in t_index:
                sys.exit('unknown symbol %s in %s' % (s, lhs))
    # bison input: terminal i is T<i>, <EOI> is bison's own end token
    bsym = lambda s: s if s in nt_index else ('T%d' % t_index[s])
    with tempfile.TemporaryDirectory() as tmp:
        y = os.path.join(tmp, 'g.y')
        with open(y, 'w') as f:
            f.write('%define lr.default-reduction accepting\n%expect 0\n')
            f.write('%token ' + ' '.join('T%d' % i for i, t in enumerate(terms) if t != '<EOI>') + '\n')
            f.write('%start Goal\n%%\n')
            for lhs, alt in prods:
                f.write('%s : %s ;\n' % (lhs, ' '.join(bsym(s) for s in alt)))
        x = os.path.join(tmp, 'g.xml')
        subprocess.run(['bison', '-Wno-other', '--xml=' + x, '-o', os.path.join(tmp, 'g.c'), y],
                       check=True)
        root = ET.parse(x).getroot()
    # bison rule n (n >= 1) is production n-1 here; rule 0 is bison's $accept
    states = root.find('automaton').findall('state')
    action = [[0] * len(terms) for _ in states]
    goto = [[0] * len(nonterms) for _ in states]
    def term_of(sym):
        if sym == '$end':
            return t_index['<EOI>']
        return int(sym[1:])
    for st in states:
        n = int(st.get('number'))
        acts = st.find('actions')
        for tr in acts.find('transitions'):
            sym, to = tr.get('symbol'), int(tr.get('state'))
            if tr.get('type') == 'goto':
                if sym in nt_index:
                    goto[n][nt_index[sym]] = to
            elif sym != '$end':
                action[n][term_of(sym)] = -to
        for rd in acts.find('reductions'):
            if rd.get('enabled') == 'false':
                continue
            sym, rule = rd.get('symbol'), rd.get('rule')
            if sym == '$default' or rule == 'accept':
                continue
            p = int(rule) - 1
            action[n][term_of(sym)] = 9999 if p == 0 else p
    prodtab = []
    for lhs, alt in prods:
        prodtab.append([nt_index[lhs]] + [nt_index[s] if s in nt_index else tokid[s] for s in alt])
    size = max(consts[v] % 1000 for v in consts if not v.startswith(('TT_', 'DT'))) + 1
    term2tok = [-1] * size
    for t in terms:
        if term2tok[tokid[t] % 1000] == -1:
            term2tok[tokid[t] % 1000] = t_index[t]
    for kw, t in ALIASES.items():
        if t in t_index:
            term2tok[consts[kw] % 1000] = t_index[t]
    out = bytearray()
    def short(v):
        out.extend(struct.pack('>h', v))
    def array(a):
        short(len(a))
        zeros = 0
        for v in a:
            if v == 0:
                zeros += 1
                continue
            if zeros:
                short(zeros + 9999)
                zeros = 0
            assert -32768 <= v <= 9999, v
            short(v)
        if zeros:
            short(zeros + 9999)
    sig = b'JPGen:GrammarTables'
    out.extend(struct.pack('>H', len(sig)) + sig + struct.pack('>i', 0x01000000))
    for tab in (action, goto, prodtab):
        short(len(tab))
        for row in tab:
            array(row)
    array(term2tok)
    os.makedirs(OUT, exist_ok=True)
    open(os.path.join(OUT, outname), 'wb').write(out)
    print('%s: %d states, %d productions' % (outname, len(states), len(prodtab)))


build(False, 'JPNames.java', 'java_grammar.tbl')
build(True, 'JPPartialNames.java', 'partial_java_grammar.tbl')
