// Build steps Maven has no plugin for here: AAR classes on the class path, the staged source
// set (src/main/java less build/exclude.txt) and aapt's R classes and resource APK.
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def files = new AntBuilder()
files.project.buildListeners.each { it.messageOutputLevel = 1 }

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}")
    if (!dir.exists()) files.unzip(src: a.file, dest: dir)
    def jar = new File(dir, 'classes.jar')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) packages << new XmlSlurper().parse(manifest).@package.text()
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    if (!jar.exists()) return
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'jar'
    handler.language = 'java'
    a.artifactHandler = handler
    a.file = jar
}

def staged = new File(target, 'staged-src')
def excludes = new File(session.userProperties['build.exclude'] ?: project.properties['build.exclude']).readLines()*.trim().findAll { it && !it.startsWith('#') }
// sync copies only what changed, so unchanged sources keep their times for incremental builds.
files.sync(todir: staged) {
    fileset(dir: new File(base, 'src/main/java')) { excludes.each { exclude(name: it - 'src/main/java/') } }
    if (new File(base, 'stubs/main').exists()) fileset(dir: new File(base, 'stubs/main'))
}

def gen = new File(target, 'generated-sources/r')
def fresh = new File(target, 'generated-sources/r-new')
files.delete(dir: fresh, quiet: true)
fresh.mkdirs()
packages += ['com.google.android.material', 'com.google.android.exoplayer2',
             'androidx.databinding.library']
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', fresh.path, '-F', new File(target, 'app.ap_').path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n$out$err")

// Only R classes whose text changed are written, for incremental builds.
def changed = false
fresh.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def dest = new File(gen, f.path.substring(fresh.path.length()))
    if (!dest.exists() || dest.text != f.text) { dest.parentFile.mkdirs(); dest.text = f.text; changed = true }
}
// The compiled code holds R's ids as constants: new ids compile everything again.
if (changed) ['kotlin-ic', 'classes', 'test-classes'].each { files.delete(dir: new File(target, it), quiet: true) }
project.compileSourceRoots.clear()
project.addCompileSourceRoot(staged.path)
project.addCompileSourceRoot(gen.path)
