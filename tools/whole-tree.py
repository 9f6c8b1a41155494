#!/usr/bin/env python3
"""Compiles the whole tree (src/main/java, src/pending/java, stubs/) and prints how many errors
each file has, so that what remains can be measured; with --stage, also moves (git mv) every
pending file that compiles with the build into src/main/java.

    python3 tools/whole-tree.py            # Kotlin errors first; Java errors once Kotlin compiles
    python3 tools/whole-tree.py --stage               # and move what compiles into src/main/java
    --only FILE: of src/pending/java, take only the paths listed in FILE (relative to it)
    Without --only, the files listed in tools/stay-out.txt (README's stay-out list) are left out.
    --java-anyway: leave out the pending Kotlin files that fail (and those that then fail) until
        Kotlin compiles, then count the Java errors of the whole tree on that;
        --skip FILE: start by leaving out the files FILE lists (a kotlin-left-out.txt of an earlier run)
    WT_XMX=4g: heap of each compiler (default 8g)

It calls kotlinc (the kotlin-compiler-embeddable jar that the Maven build uses) and javac
directly on the class path of the Maven build (run `mvn -B compile` once before: it unpacks the
AARs into target/classes and writes R sources). Output goes to target/whole-tree/.
Full error lists: target/whole-tree/kotlin.log and java.log.
"""
import collections, glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "target", "whole-tree")
M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "2.4.21"
SRC_DIRS = ["src/main/java", "src/pending/java", "stubs"]


def jar(group, art, ver):
    return os.path.join(M2, group.replace(".", "/"), art, ver, f"{art}-{ver}.jar")


def compiler_cp():
    jars = [jar("org.jetbrains.kotlin", a, KOTLIN) for a in
            ("kotlin-compiler-embeddable", "kotlin-stdlib", "kotlin-script-runtime", "kotlin-daemon-embeddable")]
    jars += glob.glob(os.path.join(M2, "org/jetbrains/intellij/deps/trove4j/*/*.jar"))[:1]
    jars += glob.glob(os.path.join(M2, "org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar"))[:1]
    jars += glob.glob(os.path.join(M2, "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8*/*.jar"))[:1]
    jars.append(jar("org.jetbrains", "annotations", "13.0"))
    return ":".join(jars)


def class_path():
    cp_file = os.path.join(ROOT, "target", "cp.txt")
    if not os.path.exists(cp_file):
        subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                        "-Dmdep.outputFile=" + cp_file], cwd=ROOT, check=True)
    jars = [p for p in open(cp_file).read().strip().split(":") if p.endswith(".jar")]
    r_out = os.path.join(OUT, "r")
    if not os.path.isdir(r_out):
        r_src = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(ROOT, "target/generated-sources/android"))
                 for f in fs if f.endswith(".java")]
        subprocess.run(["javac", "-nowarn", "-d", r_out, *r_src], check=True)
    return ":".join([os.path.join(ROOT, "target", "classes"), r_out] + jars)


def sources():
    out = []
    for d in SRC_DIRS:
        for base, _, fs in os.walk(os.path.join(ROOT, d)):
            out += [os.path.relpath(os.path.join(base, f), ROOT) for f in fs if f.endswith((".kt", ".java"))]
    return sorted(out)


ERR_KT = re.compile(r"^(?:e: (?:file://)?)?([^\s:]+\.(?:kt|java)):(\d+):\d+:? (?:error: )?(.*)")
ERR_JAVA = re.compile(r"^([^\s:]+\.java):(\d+): error: (.*)")


def run(cmd, log, pattern):
    res = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
    text = res.stdout + res.stderr
    open(log, "w").write(text)
    errs = collections.Counter()
    for ln in text.splitlines():
        m = pattern.match(ln)
        if m:
            errs[os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)] += 1
    if res.returncode != 0 and not errs:
        sys.exit(f"compiler failed without file errors, see {log}")
    return errs


def kotlin(files, cp):
    kt = [f for f in files if f.endswith(".kt")]
    dest = os.path.join(OUT, "kt")
    shutil.rmtree(dest, ignore_errors=True)
    if not kt:
        os.makedirs(dest)
        return collections.Counter()
    args_file = os.path.join(OUT, "kotlin.args")
    open(args_file, "w").write("\n".join(files))
    return run(["java", "-Xmx" + os.environ.get("WT_XMX", "8g"), "-Xss8m", "-cp", compiler_cp(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                "-Xallow-kotlin-package", "-Xnullability-annotations=@android.annotation:warn", "-no-stdlib", "-no-reflect", "-jvm-target", "17", "-nowarn",
                "-cp", cp, "-d", dest, "@" + args_file], os.path.join(OUT, "kotlin.log"), ERR_KT)


def java(files, cp):
    jv = [f for f in files if f.endswith(".java")]
    dest = os.path.join(OUT, "java")
    shutil.rmtree(dest, ignore_errors=True)
    if not jv:
        return collections.Counter()
    args_file = os.path.join(OUT, "java.args")
    open(args_file, "w").write("\n".join(jv))
    return run(["javac", "-J-Xmx" + os.environ.get("WT_XMX", "8g"), "-nowarn", "-proc:none", "-encoding", "UTF-8", "-Xmaxerrs", "1000000",
                "-implicit:none", "-d", dest, "-cp", cp + ":" + os.path.join(OUT, "kt"), "@" + args_file],
               os.path.join(OUT, "java.log"), ERR_JAVA)


def report(errs, phase):
    for f, n in sorted(errs.items(), key=lambda x: (-x[1], x[0])):
        print(f"{n:6d}  {f}")
    print(f"{phase}: {sum(errs.values())} errors in {len(errs)} files")


def main():
    os.makedirs(OUT, exist_ok=True)
    cp = class_path()
    files = sources()
    only = None
    if "--only" in sys.argv:
        only = {"src/pending/java/" + ln.strip() for ln in open(sys.argv[sys.argv.index("--only") + 1]) if ln.strip()}
        files = [f for f in files if not f.startswith("src/pending/") or f in only]
    else:
        stay = os.path.join(ROOT, "tools", "stay-out.txt")
        if os.path.exists(stay):
            out = {"src/pending/java/" + ln.strip() for ln in open(stay) if ln.strip() and not ln.startswith("#")}
            files = [f for f in files if f not in out]
    if "--java-anyway" in sys.argv:
        dropped = set()
        if "--skip" in sys.argv:
            dropped = {ln.strip() for ln in open(sys.argv[sys.argv.index("--skip") + 1]) if ln.strip()}
        while True:
            errs = kotlin([f for f in files if f not in dropped], cp)
            if not errs:
                break
            if set(errs) - {f for f in files if f.startswith("src/pending/")}:
                report(errs, "kotlin (built files)")
                return 1
            dropped |= set(errs)
            print(f"kotlin: left out {len(dropped)} files", flush=True)
        open(os.path.join(OUT, "kotlin-left-out.txt"), "w").write("\n".join(sorted(dropped)) + "\n")
        errs = java([f for f in files if f not in dropped], cp)
        report(errs, "java")
        return 1
    if "--stage" not in sys.argv:
        errs = kotlin(files, cp)
        if errs:
            report(errs, "kotlin")
            print("(Java errors show once all Kotlin compiles)")
            return 1
        errs = java(files, cp)
        report(errs, "java")
        return 1 if errs else 0
    main_files = [f for f in files if not f.startswith("src/pending/")]
    pending = [f for f in files if f.startswith("src/pending/")]
    cand = set(main_files + pending)
    while True:
        errs = kotlin(sorted(cand), cp)
        if not errs:
            errs = java(sorted(cand), cp)
        bad = set(errs) & set(pending)
        print(f"{len(cand)} files, {len(errs)} with errors", flush=True)
        if set(errs) - set(pending):
            report(collections.Counter({f: n for f, n in errs.items() if f not in pending}), "built files")
            return 1
        if not bad:
            break
        cand -= bad
    moved = sorted(set(pending) & cand)
    for f in moved:
        dest = f.replace("src/pending/java/", "src/main/java/", 1)
        os.makedirs(os.path.dirname(os.path.join(ROOT, dest)), exist_ok=True)
        subprocess.run(["git", "mv", f, dest], cwd=ROOT, check=True)
    print(f"moved {len(moved)} files into src/main/java")
    return 0


if __name__ == "__main__":
    sys.exit(main())
