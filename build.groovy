// Maven puts no AAR on a class path: resolve android-deps.txt ("group version [aar] [test]: names"),
// put each AAR's classes.jar there, and make R with aapt from the app's and the AARs' res.
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest

def target = project.build.directory
def deps = new File(project.basedir, 'android-deps.txt').readLines().findAll().collectMany { line ->
    def (head, names) = line.split(':')*.tokenize()
    names.collect { [group: head[0], name: it, version: head[1], type: 'aar' in head ? 'aar' : 'jar', scope: 'test' in head ? 'test' : 'compile'] }
}
def requests = deps.collect {
    new ArtifactRequest(new DefaultArtifact(it.group, it.name, it.type, it.version), project.remoteProjectRepositories, null)
}
def results = session.container.lookup(org.eclipse.aether.RepositorySystem).resolveArtifacts(session.repositorySession, requests)
def handler = new org.apache.maven.artifact.handler.DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def resDirs = ['src/main/res'], packages = [], artifacts = []
results.eachWithIndex { r, i ->
    def a = r.artifact, file = a.file
    if (a.extension == 'aar') {
        def dir = new File(target, "aar/$a.groupId.$a.artifactId")
        new java.util.zip.ZipFile(file).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = z.getInputStream(e).bytes
            }
        }
        file = new File(dir, 'classes.jar')
        def res = new File(dir, 'res')
        if (res.exists()) {
            // aapt v1 reads neither <id name=.../> nor API 31's android:lStar
            res.eachFileRecurse { x ->
                if (x.parentFile.name.startsWith('values') && x.name.endsWith('.xml'))
                    x.text = x.text.replace('<id name=', '<item type="id" name=').replaceAll(/<attr name="android:lStar"\s*\/>/, '')
            }
            resDirs << res.path
            packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        }
    }
    def m = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId, a.version, deps[i].scope, 'jar', null, handler)
    m.file = file
    artifacts << m
}
def ids = artifacts.collect { it.groupId + ':' + it.artifactId }
project.resolvedArtifacts = (project.artifacts.findAll { !(it.groupId + ':' + it.artifactId in ids) } + artifacts) as Set

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', "$target/res.apk",
           '--extra-packages', packages.join(':')] + resDirs.collectMany { ['-S', it] }
def p = cmd.execute(null, project.basedir)
p.waitForProcessOutput(System.out, System.err)
assert p.exitValue() == 0 : 'aapt failed'

project.addCompileSourceRoot(gen.path)
