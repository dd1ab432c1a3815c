#!/usr/bin/env bash
# scripts/recompute-excludes.sh [REPO] : recomputes the pom's excludes from scratch: every source goes back in, then the Kotlin files that
# don't compile and the Java files that don't compile are left out, until the rest builds. Ends with `mvn -o compile`.
set -u
repo=$(cd "${1:-$(dirname "$0")/..}" && pwd); cd "$repo"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk* | head -1)
mkdir -p target
mvn -B -o -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp-all.txt > /dev/null
tr ':' '\n' < target/cp-all.txt | grep -v '\.aar$' | paste -sd: > target/cpjars.txt
python3 - <<'P'
import re
p=open('pom.xml').read(); s=p.index('<!--EXCLUDES-->'); e=p.index('</fileset>', s)
open('pom.xml','w').write(p[:s]+'<!--EXCLUDES-->\n              '+p[e:])
P
addex() { python3 - "$@" <<'P'
import re,sys
p=open('pom.xml').read(); s=p.index('<!--EXCLUDES-->'); e=p.index('</fileset>', s)
old=re.findall(r'<exclude name="([^"]+)"/>', p[s:e]); new=sorted(set(old)|set(sys.argv[1:]))
open('pom.xml','w').write(p[:s]+'<!--EXCLUDES-->\n'+''.join(f'                <exclude name="{x}"/>\n' for x in new)+'              '+p[e:])
P
}
for round in 1 2 3 4 5 6; do
  changed=0
  for k in $(seq 1 8); do
    rm -rf target/classes
    mvn -B -o -q process-sources > target/recompute-kotlin.log 2>&1 && break
    bad=$(grep -E '^\[ERROR\] file:.*target/src/.*\.kt' target/recompute-kotlin.log | sed -E 's|.*target/src/([^:]*\.kt).*|\1|' | sort -u)
    if [ -z "$bad" ]; then echo "kotlin failed without a file error:"; tail -30 target/recompute-kotlin.log; exit 1; fi
    echo "kotlin: leaving out $(echo $bad | wc -w) files"; addex $bad; changed=1
  done
  before=$(grep -c '<exclude name=' pom.xml)
  python3 scripts/fixpoint.py "$repo" --pom || exit 1
  after=$(grep -c '<exclude name=' pom.xml)
  [ "$before" = "$after" ] && [ $changed = 0 -o $round -gt 1 ] && break
  [ "$before" = "$after" ] && break
done
echo "excluded: $(grep -c '<exclude name=' pom.xml)"
mvn -B -o -q compile > target/recompute-compile.log 2>&1 && echo "mvn compile OK" || { echo "mvn compile FAILED"; grep ERROR target/recompute-compile.log | head -20; }
# tests: leave out the test files that don't compile against what compiles
python3 - <<'P'
p=open('pom.xml').read(); s=p.index('<!--TESTEXCLUDES-->'); e=p.index('</testExcludes>', s)
open('pom.xml','w').write(p[:s]+'<!--TESTEXCLUDES-->\n          '+p[e:])
P
for k in 1 2 3 4 5; do
  mvn -B -o -q test-compile > target/recompute-test.log 2>&1 && break
  bad=$(grep -E '^\[ERROR\] /.*src/test/java/.*\.java' target/recompute-test.log | sed -E 's|.*src/test/java/([^:]*\.java).*|\1|' | sort -u)
  [ -z "$bad" ] && { echo "test-compile failed without a file error"; tail -20 target/recompute-test.log; break; }
  echo "tests left out: $bad"
  python3 - $bad <<'P'
import re,sys
p=open('pom.xml').read(); s=p.index('<!--TESTEXCLUDES-->'); e=p.index('</testExcludes>', s)
old=re.findall(r'<testExclude>([^<]+)</testExclude>', p[s:e]); new=sorted(set(old)|set('**/'+x for x in sys.argv[1:]))
open('pom.xml','w').write(p[:s]+'<!--TESTEXCLUDES-->\n'+''.join(f'            <testExclude>{x}</testExclude>\n' for x in new)+'          '+p[e:])
P
done
