# Copies src/main/java, less the paths that compile-exclude.txt lists (fnmatch patterns, '*' crosses folders,
# a reason after '#'), into app/target/src: the tree that the build compiles.
import fnmatch, os, shutil

root = os.path.join('..', 'src', 'main', 'java')
with open(os.path.join('..', 'compile-exclude.txt')) as f:
    patterns = [p for p in (line.split('#')[0].strip() for line in f) if p]
out = os.path.join('target', 'src')
shutil.rmtree(out, ignore_errors=True)
# Classes of files since listed must not stay behind to satisfy references.
shutil.rmtree(os.path.join('target', 'classes'), ignore_errors=True)
for folder, _, files in os.walk(root):
    for name in files:
        path = os.path.relpath(os.path.join(folder, name), root).replace(os.sep, '/')
        if not any(fnmatch.fnmatchcase(path, p) for p in patterns):
            os.makedirs(os.path.join(out, os.path.dirname(path)), exist_ok=True)
            shutil.copy2(os.path.join(root, path), os.path.join(out, path))
