package yaml;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;

//YAML 문서 하나를 읽어 Map/List/문자열로 돌려줌
public class YamlLoader {

    public Object load(InputStream is) {
        return new Yaml().load(is);
    }
}
